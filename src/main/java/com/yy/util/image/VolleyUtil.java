/*
 * Builds Volley ImageListener objects that put a loaded bitmap into a view, as its image or as its
 * background. The listener compares the view's String tag with the request URL, so a recycled list
 * row that now shows another URL ignores a late response. Volley's immediate callback carries no
 * bitmap yet, and that is when defaultImage is shown.
 */
package com.yy.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 把加载到的图片放进视图的 ImageListener。视图的 tag 是别的地址时(列表复用)不放。
 */
public class VolleyUtil {
	public static ImageLoader.ImageListener getImageListener(ImageView view, Bitmap defaultImage, Bitmap errorImage) {
		return getImageListener(view, false, defaultImage, errorImage);
	}

	public static ImageLoader.ImageListener getImageListener(ImageView view) {
		return getImageListener(view, false, null, null);
	}

	/** 作为背景 */
	public static ImageLoader.ImageListener getImageListener(View view) {
		return getImageListener(view, true, null, null);
	}

	/** isBackground 为 false 时 ImageView 设图片，其他视图总是设背景 */
	public static ImageLoader.ImageListener getImageListener(View view, boolean isBackground) {
		return getImageListener(view, isBackground, null, null);
	}

	private static ImageLoader.ImageListener getImageListener(final View view, final boolean isBackground,
			final Bitmap defaultImage, final Bitmap errorImage) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Object tag = view.getTag();
				// A tag that is null or not a String does not block the update.
				if (tag instanceof String && !isEquals((String) tag, response.getRequestUrl())) {
					return;
				}
				// A null bitmap from the immediate callback falls back to defaultImage; with no
				// default the view is left unchanged.
				Bitmap bitmap = response.getBitmap() != null ? response.getBitmap() : defaultImage;
				if (bitmap != null) {
					setImage(view, isBackground, bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage != null) {
					setImage(view, isBackground, errorImage);
				}
			}
		};
	}

	private static void setImage(View view, boolean isBackground, Bitmap bitmap) {
		// A view that is not an ImageView, or any view when isBackground is true, gets a
		// BitmapDrawable background.
		if (!isBackground && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	public static boolean isEquals(String url1, String url2) {
		// A null first URL never matches.
		return url1 != null && url1.equals(url2);
	}
}
