// Stand-in for the zcw ToggleButton library: ToggleButton, an on/off switch view that reports taps.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View
{
	private static final int COLOR_ON = 0xff4ebb7f;
	private static final int COLOR_OFF = 0xffdadbda;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean toggleOn;
	private OnToggleChanged onToggleChanged;

	/**
	 * Reads none of the library's XML attributes, so the colours here are fixed; the zcw
	 * ToggleButton takes them from its styleable attributes.
	 */
	public ToggleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	/** Sets the state without telling the listener. */
	public void setToggleOn()
	{
		toggleOn = true;
		invalidate();
	}

	/** Sets the state without telling the listener. */
	public void setToggleOff()
	{
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged)
	{
		this.onToggleChanged = onToggleChanged;
	}

	/** A tap flips the state and reports the new one. */
	@Override
	public boolean performClick()
	{
		toggleOn = !toggleOn;
		invalidate();
		if (onToggleChanged != null)
		{
			onToggleChanged.onToggle(toggleOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float width = getWidth();
		float radius = getHeight() / 2f;
		rect.set(0, 0, width, getHeight());
		paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The spot jumps at once, where the library's ToggleButton slides it with an animation.
		canvas.drawCircle(toggleOn ? width - radius : radius, radius, radius * 0.85f, paint);
	}

	public interface OnToggleChanged
	{
		void onToggle(boolean on);
	}
}
