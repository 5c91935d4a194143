package com.app.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.listener.InterceptWomanInfoListener;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.file.FileUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.InsertPictureDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传头像界面
 */
public class IntroduceMyselfFragment extends MyFragment implements NewHttpResponeCallBack {
    private LinearLayout uploadView;
    private TextView uploadAgain;
    private Handler mHandler;
    private InterceptWomanInfoListener callBack;
    private Bitmap mBitmap;
    private YYBaseActivity mActivity;
    private String uploadPath;

    /**
     * The host activity must implement InterceptWomanInfoListener, or this cast throws
     * ClassCastException at attach time. callBack is later used to move on to the voice-recording
     * layout.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        callBack   = (InterceptWomanInfoListener) activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a YYBaseActivity; the loading dialogs and the picture picker are
        // reached through it.
        mActivity = (YYBaseActivity) getActivity();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.introduce_myself_fragment_layout, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is created only once, so a recreated view keeps the same handler. onDestroy
        // clears it and sets it to null.
        if (mHandler == null)
            mHandler = new Handler();
        init();

    }

    private void init() {
        String describe = "上传真实头像，才会有异性和你搭讪哦~";
        TextView describeTextView = (TextView) getView().findViewById(R.id.introduce_myself_describe);
        describeTextView.setText(describe);
        uploadView = (LinearLayout) getView().findViewById(R.id.upload_view);
        uploadAgain = (TextView) getView().findViewById(R.id.upload_again);
        //上传头像
        getView().findViewById(R.id.upload_layout).setOnClickListener(new View.OnClickListener() {

            // The whole layout, the upload view and the "upload again" text all open the same
            // picker.
            @Override public void onClick(View v) {
                uploadHeadDialog();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                uploadHeadDialog();
            }
        });
        uploadAgain.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                uploadHeadDialog();
            }
        });
    }

    //设置上传说明图片
    private void setUploadGuideImage() {
        // Square size is the screen width minus 40dp of margin, split five ways. For example,
        // 1080px at density 3 gives (1080 - 120) / 5 = 192px per side.
        int screenW = YYPreferences.getInstance().getScreenWidth();
        float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int imageW = Math.round((screenW - marginPx) / 5);
        // The loop stops early once the fragment has lost its activity or view.
        for (int i = 0; i < 5 && (mActivity != null && getView() != null); i++) {
            String imageIdName = "user_" + (i + 1);
            // The IDs are resolved by name (user_1 to user_5) at runtime. IDs missing from the
            // layout resolve to views that are not found and are skipped. Each image's parent must
            // be a LinearLayout for the params cast to hold.
            int imageId = getResources().getIdentifier(imageIdName, "id", mActivity.getPackageName());
            ImageView guideImage = (ImageView) getView().findViewById(imageId);
            if (guideImage == null) continue;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) guideImage.getLayoutParams();
            if (params == null) continue;
            params.width  = imageW;
            params.height = imageW;
        }
    }


    //上传用户头像，弹出选择图片的对话框
    private void uploadHeadDialog() {
        mActivity.showInsertSinglePictureDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {

            @Override
            public void onAddImageFinish(String filepath, Bitmap bitmap) {
                // The path is stored even when the bitmap is null. An upload starts only when both
                // are present.
                if (!StringUtils.isEmpty(filepath)) {
                    uploadPath = filepath;
                    if (bitmap != null) {
                        mBitmap = bitmap;
                        upload();
                    }
                }
            }
        });
    }

    /**
     * 上传用户头像
     */
    public void upload() {
        // With an empty path nothing is sent and no loading dialog appears.
        if (!TextUtils.isEmpty(uploadPath)) {
            // 得到文件的扩展名
            String imageSuffix = FileUtils.getFileExtName(uploadPath);
            InputStream is = null;
            try {
                is = new FileInputStream(new File(uploadPath));
                RequestApiData.getInstance().uploadImg(new UploadImgRequest(1, is, imageSuffix), UploadImgResponse.class, IntroduceMyselfFragment.this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Tools.showToast("找不到图片");
            }
        }
    }

    @Override public void onResponeStart(String apiName) {
        // The loading dialog is tied to this one API name only.
        if ("/photo/uploadImg".equals(apiName)) {
            if (mActivity != null) {
                mActivity.showLoadingDialog("正在上传头像");
            }
        }
    }

    @Override public void onLoading(String apiName, long count, long current) {

    }

    @Override public void onSuccess(String apiName, Object object) {
        if (object != null && object instanceof UploadImgResponse) {
            UploadImgResponse uploadInfo = (UploadImgResponse) object;
            if (uploadInfo != null && uploadInfo.getImage() != null) {
                Image image = uploadInfo.getImage();
                if (image != null) {
                    Tools.showToast("上传头像成功");
                    YYApplication application = YYApplication.getInstance();
                    // The head URL is saved to preferences even when there is no current user.
                    // Only the on-screen image and the user object depend on the user.
                    YYPreferences.getInstance().setHeadUrl(image.getThumbnailUrl());
                    if(application != null) {
                        User user = application.getCurrentUser();
                        if(user != null) {
                            //设置头像和将上传图片布局隐藏 (only while the view exists; the user may have left during the upload)
                            if (getView() != null) {
                                ImageView uploadImage = (ImageView) getView().findViewById(R.id.upload_image_view);
                                uploadImage.setImageBitmap(mBitmap);
                                uploadView.removeAllViews();
                            }
                            user.setImage(image);
                            application.setCurrentUser(user);
                        }
                    }
                    // The layout switch waits one second after success. onDestroy removes this
                    // runnable and sets the handler to null, so after it nothing is posted.
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                callBack.replaceFragment(R.layout.transcribe_voice_fragment);
                            }
                        }, 1000);
                    }
                }
            }
        }
        // The dialog is dismissed on every success callback, including responses that did not
        // match above.
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    @Override public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // The server's message is shown as it is. It is not checked for empty.
        Tools.showToast(strMsg);
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    @Override public void onResume() {
        super.onResume();
        UmsAgent.onCome(getActivity(), this);
    }

    @Override protected void onVisible(boolean isInit) {

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removing callbacks here drops the pending replaceFragment. The recycled bitmap must not
        // be drawn again after this point.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        UmsAgent.onLeave(getActivity());
    }
}
