// Stand-in for the bigkoo Android-PickerView library: OptionsPickerView, a one-level choice list in a dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class OptionsPickerView<T>
{
	private final Context context;
	private ArrayList<T> items = new ArrayList<T>();
	private int selected;
	private OnOptionsSelectListener onOptionsSelectListener;

	public OptionsPickerView(Context context)
	{
		this.context = context;
	}

	public void setPicker(ArrayList<T> optionsItems)
	{
		items = optionsItems;
	}

	/** A list does not wrap round, so there is nothing to set. */
	public void setCyclic(boolean cyclic)
	{
	}

	public void setSelectOptions(int option1)
	{
		selected = option1;
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener)
	{
		onOptionsSelectListener = listener;
	}

	/** Lists each item's toString(); OK reports the checked index, cancel keeps the last choice. */
	public void show()
	{
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++)
		{
			texts[i] = String.valueOf(items.get(i));
		}
		final int[] checked = {selected};
		new AlertDialog.Builder(context).setSingleChoiceItems(texts, selected, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				checked[0] = which;
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (checked[0] >= 0 && checked[0] < items.size())
				{
					selected = checked[0];
					if (onOptionsSelectListener != null)
					{
						onOptionsSelectListener.onOptionsSelect(selected, 0, 0);
					}
				}
			}
		}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public interface OnOptionsSelectListener
	{
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
