// Stand-in for the zbar library's TwoCodeUtil: a QR code bitmap with a logo in the centre, encoded by ZXing core.
package com.zbar.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class TwoCodeUtil
{
	private static final int SIZE = 400;

	/** Returns null when there is nothing to encode (empty content) or it does not fit a QR code. */
	public static Bitmap getQRCodeBitMap(Resources res, String content, int logoDrawableId)
	{
		if (content == null || content.length() == 0)
		{
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The highest correction level lets the code be read with the logo covering its centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try
		{
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		}
		catch (WriterException e)
		{
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap logo = BitmapFactory.decodeResource(res, logoDrawableId);
		if (logo != null)
		{
			float half = width / 10f;
			new Canvas(bitmap).drawBitmap(logo, null, new RectF(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half), null);
		}
		return bitmap;
	}
}
