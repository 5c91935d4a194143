/*
 * Records a voice reply, plays it back and uploads it from a single button whose action follows
 * the tag field. At startup a random prompt is shown and initViewData picks record or play mode
 * from the voice URL in the shared reply config. A recording completes through an
 * EventRecordComplete event on the event bus, which starts the upload; the success callback
 * renames the file, stores the user id as the config's voice URL and reveals the re-record and
 * submit buttons. The tag and playLocal fields are shared between the touch handler and the player
 * callbacks, which must both keep the icon in step.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.EventPlayStatus;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.event.WomanVoiceUploadDialogEvent;
import com.app.model.ReplyCfg;
import com.app.model.User;
import com.app.model.request.SetReplyRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.SetReplyResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.voice.RecordFileOperator;
import com.app.util.voice.RecordOperator;
import com.app.widget.RecordVoiceDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.listener.PlayEventListener;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class FemaleRegisterUploadVoiceActivity extends MediaPlayerActivity implements View.OnClickListener, NewHttpResponeCallBack, PlayEventListener {

	private ImageButton recordVoiceBtn;
	private Button recordAgainBtn, recordSubmitBtn;
	private static final int TAG_RECORD = 1;
	private static final int TAG_PLAY = 2;
	private static final int TAG_STOP = 3;
	/**
	 * Decides what the next touch on the record button does; it changes only through
	 * setRecordVoiceBtn, so the icon and the action stay matched.
	 */
	private int tag = TAG_RECORD;// 默认开始录音
	/**
	 * The last finished recording; upLoadVoiceFile and onSuccess read its file path, so they only
	 * work after the completion event has set it.
	 */
	private EventRecordComplete recordEvent;
	/**
	 * Created lazily in record() and reused, and dismissed when the finger leaves the record
	 * button.
	 */
	private RecordVoiceDialog dialog;
	private Toast toastRemaining;
	/**
	 * Compared with the fileId of play-status events to tell the sample clip apart from the user's
	 * own recording.
	 */
	private String localFileId = "testVoiceId";
	/**
	 * Set by the upload callbacks and shown on submit; it stays null until an upload response
	 * arrives.
	 */
	private String msg;
	/**
	 * True while the bundled sample plays, so the player callbacks leave the record button icon
	 * alone.
	 */
	private boolean playLocal = false;// 是否试听本地
	private String[] messageList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_voice_female_register_layout);

		messageList = getResources().getStringArray(R.array.female_register_transtion_voice_me);
		Random r = new Random();
		// nextInt returns 0 to length-1, for example 0 to 3 for four prompts, and throws
		// IllegalArgumentException if the array is empty.
		int index = r.nextInt(messageList.length);
		if (index >= messageList.length)
			index = 0;
		String ranString = messageList[index];
		TextView message = (TextView) findViewById(R.id.id_voice_female_exp);
		message.setText(ranString);
		// initView must run before initViewData, which uses the button fields it assigns.
		initView();
		initActionBar();
		initViewData();
		// 监听播放事件
		setPlaySoundListener(this);
	}

	/**
	 * An empty voice URL gives record mode with re-record hidden; any other URL gives play mode
	 * with both buttons shown. If the application, config or reply config is null, tag keeps
	 * TAG_RECORD and the layout's visibility stays.
	 */
	private void initViewData() {
		YYApplication application = YYApplication.getInstance();
		if (null != application) {
			GetConfigInfoResponse response = application.getConfigInfo();
			if (null != response) {
				ReplyCfg replyCfg = response.getReplyCfg();
				if (null != replyCfg) {
					String voiceUrl = replyCfg.getVoiceUrl();
					if (StringUtils.isEmpty(voiceUrl)) {// 录音文件地址空
						setRecordVoiceBtn(TAG_RECORD);
						recordAgainBtn.setVisibility(View.INVISIBLE);
					} else {
						setRecordVoiceBtn(TAG_PLAY);
						recordAgainBtn.setVisibility(View.VISIBLE);
						recordSubmitBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Pairs with unregistering in onStop, so recorder and player events arrive from resume
			// until stop; exceptions from either call are ignored.
			EventBusHelper.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			EventBusHelper.getDefault().unregister(this);
		} catch (Exception e) {
		}
	}

	private void initActionBar() {

		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.id_female_register_voice_action_bar_fragment);
		actionBarFragment.setCenterName("3/3");
		actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {

			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext, "btnBack");// 跳回上个界面
				finish();
			}
		});
	}

	private void initView() {
		recordVoiceBtn = (ImageButton) findViewById(R.id.transcribe_record_button);
		recordAgainBtn = (Button) findViewById(R.id.record_again_button);
		recordSubmitBtn = (Button) findViewById(R.id.btn_record_submit);
		// The record button handles raw touches rather than clicks, so press and release can act
		// separately.
		recordVoiceBtn.setOnTouchListener(new MyOnTouchListener());
		recordAgainBtn.setOnClickListener(this);
		recordSubmitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.transcribe_record_button) {// 开始录音
			UmsAgent.onCBtn(mContext, "recordBtnClick");
			RecordVoiceDialog dialog = new RecordVoiceDialog(this);
			dialog.show();
		} else if (id == R.id.record_again_button) {// 重新录制
			UmsAgent.onCBtn(mContext, "stopRecordBtnClick");
			// stopPlaying sets the play icon, and the next line replaces it at once with the
			// record icon.
			this.stopPlaying();
			setRecordVoiceBtn(TAG_RECORD);
			recordAgainBtn.setVisibility(View.GONE);
			recordSubmitBtn.setVisibility(View.GONE);
		} else if (id == R.id.transcribevoice_top_iv_2) {// 试听示例录音
			UmsAgent.onCBtn(mContext, "startRecordBtnClick");
			playTestRecord();
		} else if (id == R.id.btn_record_submit) {
			// Shows the outcome of the last upload, then closes the screen.
			recordAgainBtn.setVisibility(View.GONE);
			recordSubmitBtn.setVisibility(View.GONE);

			Tools.showToast(msg);
			finish();

		}

	}

	/*
	 * 点击播放本地试听录音
	 */
	private void playTestRecord() {
		// Set before playing so the completion and error callbacks know the sample is playing.
		playLocal = true;
		if (isPlaying())
			stop();
		play("file:///android_asset/test.m4a");

	}

	private void noticeAudioMsg(String msg) {
		// One toast is reused and its text replaced, so quick status messages do not pile up.
		if (null == toastRemaining) {
			toastRemaining = Toast.makeText(mContext, msg, android.widget.Toast.LENGTH_SHORT);
			toastRemaining.setGravity(Gravity.CENTER, 0, 0);
		} else
			toastRemaining.setText(msg);
		toastRemaining.show();
	}

	private class MyOnTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// The press alone picks the action from tag; returning true below consumes the
			// gesture, so the matching ACTION_UP still reaches this listener.
			case MotionEvent.ACTION_DOWN:
				switch (tag) {
				case TAG_RECORD:
					// Any playback is stopped before recording starts.
					if (isPlaying()) {
						stop();
					}
					record();
					break;

				case TAG_PLAY:
					playLocal = false;
					play();
					break;
				case TAG_STOP:
					stopPlaying();
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				// 手指离开屏幕
				if (dialog != null && dialog.isShowing()) {
					// 如果录制框显示
					dialog.dismiss();
				}
				break;

			default:
				break;

			}
			return true;
		}
	}

	/**
	 * 开始录音
	 */
	public void record() {
		// The dialog is shown with the user id plus "temp" as its name; with no current user,
		// nothing is recorded.
		if (dialog == null) {
			dialog = new RecordVoiceDialog(this);
		}
		User user = YYApplication.getInstance().getCurrentUser();
		if (null != user) {
			dialog.show(user.getId() + "temp");
		}

	}

	/**
	 * 停止文件播放
	 */
	public void stopPlaying() {
		stop();
		setRecordVoiceBtn(TAG_PLAY);
	}

	/**
	 * 播放录音文件
	 */
	public void play() {
		YYApplication application = YYApplication.getInstance();
		User user = application.getCurrentUser();
		if (null != user) {
			// 首先需要在本地是否存在
			String path = RecordFileOperator.getInstance().createFilePath(user.getId());
			if (!StringUtils.isEmpty(path)) {
				File file = new File(path);
				if (!file.exists() && null != application) {
					GetConfigInfoResponse response = application.getConfigInfo();
					if (null != response) {
						ReplyCfg replyCfg = response.getReplyCfg();
						if (null != replyCfg)
							path = replyCfg.getVoiceUrl();
					}
				}
			}

			if (LogUtils.DEBUG) {
				LogUtils.e("play path = " + path);
			}

			// Stopping first briefly sets the play icon; TAG_STOP then makes the next touch stop
			// playback.
			if (isPlaying()) {
				stopPlaying();
			}
			setRecordVoiceBtn(TAG_STOP);
			play(path);

		}

	}

	/*
	 * 直接接受事件
	 */
	public void onEventMainThread(EventRecordStatus event) {
		// Recorder status messages go through the shared toast.
		noticeAudioMsg(event.msg);
	}

	public void onEventMainThread(EventRecordComplete event) {
		recordEvent = event;
		// When recording ended on its own, the dialog is closed here; the upload starts in both
		// cases, using the dialog that record() created.
		if (event.auto) {
			dialog.dismiss();
		}
		upLoadVoiceFile();
	}

	/*
	 * 上传语音文件
	 */
	private void upLoadVoiceFile() {
		// 获取录音文件发送类型
		YYApplication instance = YYApplication.getInstance();
		// A config type of 0 is sent as 1, any other value as it is, for example 2 stays 2;
		// without a reply config the type is 1.
		int replyType = 1;
		ReplyCfg replyCfg = instance.getConfigInfo().getReplyCfg();
		if (null != replyCfg) {
			if (replyCfg.getType() == 0) {
				replyType = 1;
			} else
				replyType = replyCfg.getType();
		}
		InputStream is = null;
		long size = 0;
		File file = null;
		try {
			file = new File(recordEvent.filePath);
			is = new FileInputStream(file);
			// Size comes from available(), or from file.length() if that throws. If the file is
			// missing, the stream stays null and the size 0, and the request is still sent.
			size = is.available();// 获取文件大小
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			size = file.length();
		}
		// Sent in "amr" format with the duration from the completion event; the response comes
		// back to onSuccess or onFailure.
		SetReplyRequest request = new SetReplyRequest(replyType, recordEvent.timeLength, is, "amr", size);
		RequestApiData.getInstance().setReply(request, SetReplyResponse.class, this);
	}

	/*
	 * 播放事件
	 */
	public void onEventMainThread(EventPlayStatus event) {
		// 此处做区分
		if (localFileId.equals(event.fileId)) {
			Tools.showToast("试听完毕");
		} else {
			Tools.showToast("播放完成！！");
			setRecordVoiceBtn(TAG_PLAY);
		}
	}

	// 根据当前状态修改按钮图标
	private void setRecordVoiceBtn(int tag) {
		// tag is stored even for values outside the three cases, whose icon is then left as it
		// was.
		this.tag = tag;
		switch (tag) {
		case TAG_RECORD:
			recordVoiceBtn.setBackgroundResource(R.drawable.setting_reply_audio_icon_selector);
			break;
		case TAG_PLAY:
			recordVoiceBtn.setBackgroundResource(R.drawable.play_audio_icon_selector);
			break;
		case TAG_STOP:
			recordVoiceBtn.setBackgroundResource(R.drawable.stop_audio_icon_selector);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// stopPlaying also resets the icon to play; playback is stopped before the player is
		// released.
		stopPlaying();// 停止播放
		// Playback is stopped above before the player is released.
		release();
		super.onDestroy();
	}

	@Override
	public void onResponeStart(String apiName) {

	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// Only responses of the setReply API are handled; other API names are ignored.
		if ("/setting/setReply".equals(apiName) && object instanceof SetReplyResponse) {
			dismissLoadingDialog();
			SetReplyResponse response = (SetReplyResponse) object;
			// On success the recording is renamed to the user id, and that id becomes the config's
			// voice URL, so a later initViewData starts in play mode.
			if (response.getIsSucceed() == 1) {
				// 上传成功
				User user = YYApplication.getInstance().getCurrentUser();
				String userId = null;
				if (null != user) {
					userId = user.getId();
					// 修改文件名字为userId
					RecordOperator.updateFileName(recordEvent.filePath, userId);
					setReplyConfig(userId);
				}
				msg = "上传成功";
				recordAgainBtn.setVisibility(View.VISIBLE);
				recordSubmitBtn.setVisibility(View.VISIBLE);

				setRecordVoiceBtn(TAG_PLAY);
				// Tells listeners that the voice upload succeeded.
				EventBusHelper.getDefault().post(new WomanVoiceUploadDialogEvent(true));
			} else {
				// A failed upload clears the voice URL, so the next visit starts in record mode.
				msg = "上传失败";
				// 修改为不可以播放的状态
				setReplyConfig(null);
			}
		}

	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// 修改为不可以播放的状态
		msg = "上传失败";
		// Network failures clear the URL in the same way and show the server's message.
		setReplyConfig(null);
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}

	/**
	 * Writes into the config object held by the application, so other screens reading it see the
	 * change; null clears the URL.
	 */
	private void setReplyConfig(String filePath) {
		// 用户自己设置信息更新
		YYApplication application = YYApplication.getInstance();
		if (null != application) {
			GetConfigInfoResponse response = application.getConfigInfo();
			if (null != response) {
				ReplyCfg replyCfg = response.getReplyCfg();
				if (null != replyCfg) {
					replyCfg.setVoiceUrl(filePath);
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The user's own recording resets the icon and stops; the sample only shows a toast.
		if (!playLocal) {
			setRecordVoiceBtn(TAG_PLAY);
			stopPlaying();
		} else
			Tools.showToast("试听完成");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player is stopped and released; by MediaPlayer's contract, returning false also
		// triggers the completion listener.
		if (!playLocal)
			setRecordVoiceBtn(TAG_PLAY);
		stop();
		release();
		return false;
	}

	@Override
	public void rebackDefaultStatus() {
		// 回到默认状态
		if (!playLocal) {
			setRecordVoiceBtn(TAG_PLAY);
			stop();
		}
	}

}
