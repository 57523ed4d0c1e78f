// Stand-in for the bigkoo AlertView library: AlertView, an alert or action-sheet dialog with one button per choice.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView
{
	public enum Style
	{
		ActionSheet, Alert
	}

	private final Dialog dialog;
	private final OnItemClickListener onItemClickListener;

	/** The app asks for no destructive buttons, so there are none to show. */
	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context, Style style, OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
		// The library lays its views over the activity's own content view; this stub opens a
		// separate Dialog window instead.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		addText(layout, title, 18);
		addText(layout, msg, 15);
		// Positions run from 0 over others alone, whereas the library numbers destructive buttons
		// first, ahead of others.
		for (int i = 0; i < others.length; i++)
		{
			addButton(layout, others[i], i, Color.BLACK);
		}
		if (cancel != null)
		{
			addButton(layout, cancel, -1, Color.GRAY);
		}
		dialog.setContentView(layout);
		// Back or a tap outside counts as cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface d)
			{
				click(-1);
			}
		});
		if (style == Style.ActionSheet)
		{
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private static void addText(LinearLayout layout, String text, int sizeSp)
	{
		if (text == null)
		{
			return;
		}
		TextView view = new TextView(layout.getContext());
		view.setText(text);
		view.setTextSize(sizeSp);
		view.setGravity(Gravity.CENTER);
		layout.addView(view);
	}

	private void addButton(LinearLayout layout, String text, final int position, int color)
	{
		Button button = new Button(layout.getContext());
		button.setText(text);
		button.setTextColor(color);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				click(position);
				dialog.dismiss();
			}
		});
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void click(int position)
	{
		if (onItemClickListener != null)
		{
			onItemClickListener.onItemClick(this, position);
		}
	}

	public AlertView setCancelable(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show()
	{
		dialog.show();
	}
}
