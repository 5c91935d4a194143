/*
 * Lets the user take a photo or pick one from the gallery, saves the result as a JPEG in the app
 * cache and hands path and bitmap to the listener. show opens a two-item list whose clicks come
 * back to onClick, which starts the camera or the picker with its own request code. The host must
 * forward its onActivityResult here, where the bitmap is read, cut to a CROP_SIZE square when
 * isCrop is set, and saved.
 */
package com.yy.widget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.yy.util.LogUtils;

/**
 * 选图对话框: 拍照或从相册选一张，可裁成方形头像，存成 jpg 后把路径和图片交给监听。
 * 结果经 BaseActivity.onActivityResult 转来。
 */
public class InsertPictureDialog implements DialogInterface.OnClickListener {
	public interface InsertionPictureOnFinishListener {
		void onAddImageFinish(String imagePath, Bitmap bitmap);
	}

	/**
	 * These request codes tell this dialog's results apart from others the host receives.
	 */
	private static final int REQUEST_CAMERA = 0x7101;
	private static final int REQUEST_ALBUM = 0x7102;
	/** 选中图片的最长边 */
	private static final int MAX_SIZE = 800;
	/** 裁剪后头像的边长 */
	private static final int CROP_SIZE = 300;

	private final Activity activity;
	private final boolean isCrop;
	private final InsertionPictureOnFinishListener listener;

	public InsertPictureDialog(Activity activity, boolean isCrop, InsertionPictureOnFinishListener listener) {
		this.activity = activity;
		this.isCrop = isCrop;
		this.listener = listener;
	}

	public void show() {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, this)
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Item 0 is the camera; any other item is the gallery.
			if (which == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// On Android 6 and later without the permission this only asks for it and
					// returns; the camera is not started in this call.
					activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
					return;
				}
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			} else {
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, missing data and other request codes are ignored, so the host can
		// forward every result here.
		if (resultCode != Activity.RESULT_OK || data == null
				|| (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM)) {
			return;
		}
		try {
			// The camera returns a small bitmap in the "data" extra, while gallery images are
			// decoded from their content URI at reduced size.
			Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data")
					: readBitmap(data.getData());
			if (isCrop) {
				// Center-crops to the shorter side, then scales: 640x480 gives size 480, offsets
				// 80 and 0, and a 300x300 result.
				int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
						(bitmap.getHeight() - size) / 2, size, size), CROP_SIZE, CROP_SIZE, true);
			}
			// Named by the current time in milliseconds.
			File file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			listener.onAddImageFinish(file.getPath(), bitmap);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/** 按 MAX_SIZE 缩小读入 */
	private Bitmap readBitmap(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = activity.getContentResolver().openInputStream(uri);
		// The first decode reads only the bounds but consumes the stream, so the URI is opened
		// again for the real decode.
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		opts.inJustDecodeBounds = false;
		// The longer side divided by MAX_SIZE, at least 1: 4000x3000 gives 5, and a 600-pixel
		// image gives 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / MAX_SIZE);
		in = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return bitmap;
	}
}
