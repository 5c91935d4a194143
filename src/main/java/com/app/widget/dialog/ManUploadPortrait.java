/*
 * Asks the user to upload a profile picture and runs the upload. The positive button calls the
 * static uploadPortrait, which opens the host's crop-picture dialog, uploads the chosen file
 * through RequestApiData, and shows the loading dialog while the request runs. On success it
 * stores the returned image on the current user, shows a toast and posts
 * UploadUserImageEvent(true). getMessage is the text hook that subclasses override.
 */
package com.app.widget.dialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.UploadUserImageEvent;
import com.app.model.User;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.UploadImgResponse;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.ui.BaseActivity;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.InsertPictureDialog;

/**
 * 提示男用户上传头像; 上传成功后设为当前用户头像并发 UploadUserImageEvent(true)
 */
public class ManUploadPortrait extends DialogFragment {

	/**
	 * Set only by the two-argument show; when it is null, getActivity is used instead.
	 */
	private Activity mActivity;

	public static ManUploadPortrait newInstance() {
		return new ManUploadPortrait();
	}

	public void show(FragmentManager manager, Activity activity) {
		mActivity = activity;
		show(manager, "dialog");
	}

	protected String getMessage() {
		return "上传真实头像，让更多美女注意到你";
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("上传头像").setMessage(getMessage())
				.setNegativeButton("以后再说", null).setPositiveButton("上传头像", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The host must be a BaseActivity, otherwise this cast throws.
						uploadPortrait((BaseActivity) (mActivity != null ? mActivity : getActivity()));
					}
				}).create();
	}

	/** 拍照或选图, 裁剪后上传为头像 */
	public static void uploadPortrait(final BaseActivity activity) {
		activity.showInsertCropHeadImageDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {
			@Override
			public void onAddImageFinish(String imagePath, Bitmap bitmap) {
				// An empty path means no picture was chosen, so no request is made.
				if (StringUtils.isEmpty(imagePath)) {
					return;
				}
				// The FileInputStream is opened here, before the request; a missing file goes
				// straight to the catch below.
				try {
					RequestApiData.getInstance().uploadImg(new UploadImgRequest(1, new FileInputStream(imagePath), imagePath),
							UploadImgResponse.class, new NewHttpResponeCallBack() {
								@Override
								public void onResponeStart(String apiName) {
									// The loading dialog shown here is closed in both onSuccess
									// and onFailure.
									activity.showLoadingDialog("正在上传头像...");
								}

								@Override
								public void onLoading(String apiName, long count, long current) {
								}

								@Override
								public void onSuccess(String apiName, Object object) {
									activity.dismissLoadingDialog();
									UploadImgResponse response = (UploadImgResponse) object;
									User user = YYApplication.getInstance().getCurrentUser();
									// A null response, or one without an image, counts as failure:
									// the user is not changed and no event is posted.
									if (response == null || response.getImage() == null) {
										Tools.showToast("上传头像失败");
										return;
									}
									// With no current user, success is still shown and the event
									// is still posted.
									if (user != null) {
										user.setImage(response.getImage());
									}
									Tools.showToast("上传头像成功");
									EventBusHelper.getDefault().post(new UploadUserImageEvent(true));
								}

								@Override
								public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
									activity.dismissLoadingDialog();
									// The message from the failure callback is shown as given.
									Tools.showToast(strMsg);
								}
							});
				} catch (FileNotFoundException e) {
					// The request never started, so no loading dialog is open to close.
					Tools.showToast("找不到图片");
				}
			}
		});
	}
}
