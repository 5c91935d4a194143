/*
 * Lazily created singleton that holds at most one LoadingDialog, so code without an activity can
 * close it.
 */
package com.yy.util;

import com.yy.widget.LoadingDialog;

/**
 * 当前的加载框: BaseActivity.showLoadingDialog 打开时登记，这里关闭的就是它
 */
public class DialogTools {
	private static DialogTools instance;
	private LoadingDialog loadingDialog;

	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized DialogTools getInstance() {
		if (instance == null) {
			instance = new DialogTools();
		}
		return instance;
	}

	public void setLoadingDialog(LoadingDialog dialog) {
		loadingDialog = dialog;
	}

	/** 界面销毁时去掉它的登记 */
	public void removeLoadingDialog(LoadingDialog dialog) {
		// Compares by identity, so destroying an older activity does not clear a newer activity's
		// registration.
		if (loadingDialog == dialog) {
			loadingDialog = null;
		}
	}

	/**
	 * Does nothing when no dialog is registered.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}
}
