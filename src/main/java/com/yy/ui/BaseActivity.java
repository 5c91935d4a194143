/*
 * Activity base that owns one lazily created LoadingDialog and the latest InsertPictureDialog.
 * showLoadingDialog registers its dialog with the DialogTools singleton so other code can close
 * it. onActivityResult forwards camera and gallery results to the picture dialog, and onDestroy
 * closes the loading dialog and removes its registration.
 */
package com.yy.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

import com.yy.util.DialogTools;
import com.yy.widget.InsertPictureDialog;
import com.yy.widget.LoadingDialog;

/**
 * 界面基类: 加载框(和 DialogTools 共用一个)、选图对话框
 */
public class BaseActivity extends FragmentActivity {
	private LoadingDialog loadingDialog;
	private InsertPictureDialog insertPictureDialog;

	public void showLoadingDialog(String msg) {
		// Nothing is shown on a finishing activity.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// Registered on every show, so DialogTools points at whichever activity showed a loading
		// dialog last.
		DialogTools.getInstance().setLoadingDialog(loadingDialog);
		loadingDialog.showLoading(msg);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}

	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	/** 加载框改为完成提示，稍后自动关闭；紧接着的 dismissLoadingDialog 不关闭它 */
	public void onCompleteLoadingDialog(String msg, Drawable icon) {
		if (isFinishing()) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// Unlike showLoadingDialog, this does not register the dialog with DialogTools.
		loadingDialog.complete(msg, icon);
	}

	/** 拍照或选图，裁成方形头像 */
	public void showInsertCropHeadImageDialog(InsertPictureDialog.InsertionPictureOnFinishListener listener) {
		// Each call replaces the previous dialog; only the newest one receives onActivityResult.
		insertPictureDialog = new InsertPictureDialog(this, true, listener);
		insertPictureDialog.show();
	}

	/** 拍照或选图，不裁剪 */
	public void showInsertSinglePictureDialog(InsertPictureDialog.InsertionPictureOnFinishListener listener) {
		insertPictureDialog = new InsertPictureDialog(this, false, listener);
		insertPictureDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (insertPictureDialog != null) {
			insertPictureDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Removes the registration only if DialogTools still holds this activity's dialog.
			DialogTools.getInstance().removeLoadingDialog(loadingDialog);
		}
	}
}
