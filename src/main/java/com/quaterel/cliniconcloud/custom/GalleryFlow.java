/*
 * Gives the Gallery a cover-flow look. Each child gets a static matrix that turns it about the Y
 * axis and pushes it back in depth by how far its center lies from the gallery's content center,
 * capped at 50 degrees.
 */
package com.quaterel.cliniconcloud.custom;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流效果的 Gallery：偏离中心的图片绕 Y 轴旋转并后移
 */
public class GalleryFlow extends Gallery
{
	private static final float MAX_ANGLE = 50;
	private final Camera camera = new Camera();

	public GalleryFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		int width = child.getWidth();
		int height = child.getHeight();
		// A child that is not laid out yet has width 0. It is skipped, because the offset below
		// divides by width.
		if (width == 0)
		{
			return false;
		}
		float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// Offset is in child widths. For example, a child whose center is one width left of center
		// gives 1 and turns 50 degrees, a centered child gives 0, and one two widths right gives
		// -2, clamped to -50.
		float offset = (center - (child.getLeft() + width / 2f)) / width;
		float angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, offset * MAX_ANGLE));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		// Pushes the child back 4 units per degree, so a child at the 50-degree cap moves 200
		// units away and looks smaller.
		camera.translate(0, 0, Math.abs(angle) * 4);
		camera.rotateY(angle);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the pivot to the child's center before applying the camera matrix and back
		// afterwards, so the child turns about its middle rather than its top-left corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
}
