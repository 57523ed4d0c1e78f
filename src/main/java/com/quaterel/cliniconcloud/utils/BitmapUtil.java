/*
 * Builds a new bitmap that holds the source, then a 4-pixel transparent gap, then the vertically
 * flipped lower half of the source, faded out by an alpha gradient.
 */
package com.quaterel.cliniconcloud.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtil
{
	/** 原图下方加一段渐隐的倒影（原图下半部分的镜像） */
	public static Bitmap createReflectedBitmap(Bitmap src)
	{
		int width = src.getWidth();
		int height = src.getHeight();
		// Takes half the height, with a minimum of 1 row. A 100-pixel-high source gives 50 rows
		// and a 154-pixel result. A 1-pixel source gives 0 by division, which is raised to 1.
		int reflectionHeight = Math.max(1, height / 2);
		int gap = 4;
		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the cut strip, so the row next to the original's bottom edge sits
		// at the top of the reflection.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(src, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the already drawn pixels and multiplies their alpha by the gradient's
		// alpha, which runs from 0x70 at the gap down to 0 at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), paint);
		return result;
	}
}
