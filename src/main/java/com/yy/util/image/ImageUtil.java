/*
 * Bitmap helpers that decode a resource, decode a file at reduced size, and mask a bitmap to
 * rounded corners.
 */
package com.yy.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtil {
	public static Bitmap readDrawableBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 按宽高缩小读入(缩小倍数取2的幂，结果不小于给定的宽高) */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into opts.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles while one more halving still meets both targets: 4000x3000 with 1000x700 goes 2,
		// 4, then stops since 500 < 1000, decoding at 1000x750. A width or height of 0 or less
		// keeps full size.
		while (width > 0 && height > 0 && opts.outWidth / (sampleSize * 2) >= width
				&& opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels only
		// where it is opaque, so the corners become transparent. A new bitmap is returned and the
		// input is left as it is.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
