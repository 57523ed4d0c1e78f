/*
 * Copies the source into a new ARGB_8888 bitmap and reads its pixels into one array. It then runs
 * boxBlur over the rows and then the columns of that array, three times, before writing the array
 * back. add keeps the per-channel running sums for the sliding window.
 */
package com.quaterel.cliniconcloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Blur
{
	/**
	 * 返回模糊后的可修改副本：三遍横向加纵向的盒式模糊，近似高斯模糊。
	 */
	public static Bitmap fastblur(Context context, Bitmap src, int radius)
	{
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(src, 0, 0, null);
		// Radius becomes a half-window: 5 gives r = 3 (a window of 7), and 1 gives r = 1. Zero or
		// a negative radius gives r < 1, which returns the unblurred copy.
		int r = (radius + 1) / 2;
		if (r < 1)
		{
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++)
		{
			boxBlur(pixels, w, h, r, 1, w);
			// The same routine handles columns by swapping strides: a column has h pixels, its
			// pixels are w apart, and columns start 1 apart.
			boxBlur(pixels, h, w, r, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs lines of len pixels; pixel i of line l is at l * lineStep + i * step. The window
	 * is 2r+1 pixels, with the edge pixels repeated past the ends.
	 */
	private static void boxBlur(int[] pixels, int len, int lines, int r, int step, int lineStep)
	{
		// The line is copied first because results are written back into pixels in place, while
		// the window must keep reading unblurred values.
		int[] line = new int[len];
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++)
		{
			int base = l * lineStep;
			for (int i = 0; i < len; i++)
			{
				line[i] = pixels[base + i * step];
			}
			int[] sum = new int[4];
			// The first window is centred on index 0, and indexes below 0 clamp to the first
			// pixel. With r = 2 it sums line[0] three times, plus line[1] and line[2].
			for (int k = -r; k <= r; k++)
			{
				add(sum, line[Math.max(0, Math.min(len - 1, k))], 1);
			}
			for (int i = 0; i < len; i++)
			{
				pixels[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | (sum[3] / div);
				// Slides the window by adding the pixel that enters at i + r + 1 and dropping the
				// one that leaves at i - r, both clamped to the line ends.
				add(sum, line[Math.min(len - 1, i + r + 1)], 1);
				add(sum, line[Math.max(0, i - r)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign)
	{
		// The unsigned shift keeps an alpha above 0x7f positive.
		sum[0] += sign * (color >>> 24);
		sum[1] += sign * (color >> 16 & 0xff);
		sum[2] += sign * (color >> 8 & 0xff);
		sum[3] += sign * (color & 0xff);
	}
}
