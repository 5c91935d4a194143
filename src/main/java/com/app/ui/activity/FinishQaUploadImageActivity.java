/*
 * Avatar upload screen. The button opens the crop dialog, and onAddImageFinish streams the chosen
 * file to the upload request with type 1. A successful response that carries an image updates the
 * current user, posts UploadUserImageEvent and calls next(). Skipping also calls next(), which
 * subclasses override to pick the following screen.
 */
package com.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.UploadUserImageEvent;
import com.app.model.User;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.file.FileUtils;
import com.yy.widget.InsertPictureDialog;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 注册问答后上传头像: 拍照或选图裁剪，上传(/photo/uploadImg 类型1)后设为当前用户的头像；上传或跳过后 next()
 */
public class FinishQaUploadImageActivity extends YYBaseActivity implements InsertPictureDialog.InsertionPictureOnFinishListener {
	/**
	 * Protected so that subclasses can change the title bar after super.onCreate.
	 */
	protected ActionBarFragment actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_head_image_layout);
		actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("上传头像");
		actionBar.setRightBtn(0, "跳过", new ActionBarFragment.IActionBarRightBtnOnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});
		findViewById(R.id.btn_upload_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInsertCropHeadImageDialog(FinishQaUploadImageActivity.this);
			}
		});
	}

	@Override
	public void onAddImageFinish(String imagePath, Bitmap bitmap) {
		// A null path means no picture was chosen, so no upload starts.
		if (imagePath == null) {
			return;
		}
		try {
			// The file extension is taken from the path and sent along with the stream; a missing
			// file throws FileNotFoundException, an IOException that the catch below handles.
			RequestApiData.getInstance().uploadImg(new UploadImgRequest(1, new FileInputStream(imagePath),
					FileUtils.getFileExtName(imagePath)), UploadImgResponse.class, this);
		} catch (IOException e) {
			Tools.showToast("上传头像失败");
		}
	}

	/** 下一步: 这里回到原来的界面 */
	protected void next() {
		finish();
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在上传头像");
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// A response without an image counts as a failure, so the user is not changed and next()
		// is not called.
		if (object instanceof UploadImgResponse && ((UploadImgResponse) object).getImage() != null) {
			YYApplication application = YYApplication.getInstance();
			User user = application.getCurrentUser();
			user.setImage(((UploadImgResponse) object).getImage());
			// The modified user is set again so the application stores the new image.
			application.setCurrentUser(user);
			Tools.showToast("上传头像成功");
			// Posted before next(), which may finish this screen.
			EventBusHelper.getDefault().post(new UploadUserImageEvent(true));
			next();
		} else {
			Tools.showToast("上传头像失败");
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}
}
