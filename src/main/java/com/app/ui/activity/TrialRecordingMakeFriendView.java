/*
 * Two-tap recorder for a voice self-introduction. The first tap creates a MediaRecorder that
 * writes AMR to a temp file named from the user id. The second tap stops and releases it, then
 * uploads the file along with its length in whole seconds. A non-null recorder marks a recording
 * in progress, and releaseRecorder resets both it and the button text. After a successful upload
 * the file is renamed to the user id and the voice config records it.
 */
package com.app.ui.activity;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.ReplyCfg;
import com.app.model.request.SetReplyRequest;
import com.app.model.response.SetReplyResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.app.util.voice.RecordFileOperator;
import com.app.util.voice.RecordOperator;
import com.yy.ui.fragment.ActionBarFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 录语音自我介绍(私信回复时 "from"="replyAndIntroduce"): 点一下开始录，再点结束并上传(/setting/setReply)。
 * 直接用 MediaRecorder，不发 EventRecordComplete(聊天界面收到会当语音私信发出)
 */
public class TrialRecordingMakeFriendView extends YYBaseActivity {
	/**
	 * Non-null exactly while recording; the click handler uses this to choose between start and
	 * stop.
	 */
	private MediaRecorder recorder;
	private Button recordBtn;
	/**
	 * Kept after stopping because onSuccess renames this file.
	 */
	private String filePath;
	/**
	 * elapsedRealtime does not change with the wall clock, so changing the clock while recording
	 * does not affect the measured length.
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_recording_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("语音介绍");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		recordBtn = (Button) findViewById(R.id.btn_record);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecord();
				} else {
					stopAndUpload();
				}
			}
		});
	}

	private void startRecord() {
		// The file name is the current user's id plus "temp"; it is renamed after a successful
		// upload.
		filePath = RecordFileOperator.getInstance().createFilePath(YYApplication.getInstance().getCurrentUser().getId() + "temp");
		recorder = new MediaRecorder();
		// Follows the order MediaRecorder requires: source, output format, encoder, output file,
		// prepare, start. On any failure the recorder is released, so the next tap starts over.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			Tools.showToast("无法录音，请检查录音权限");
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		recordBtn.setText("结束并上传");
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		recordBtn.setText("开始录音");
	}

	private void stopAndUpload() {
		// Whole seconds, truncated: 2.9 s gives 2.
		long timeLength = (SystemClock.elapsedRealtime() - startTime) / 1000;
		try {
			// stop throws a RuntimeException when no valid audio was captured, for example after a
			// very short recording; the recorder is then released and nothing is uploaded.
			recorder.stop();
		} catch (RuntimeException e) {
			releaseRecorder();
			Tools.showToast("录音时间太短");
			return;
		}
		releaseRecorder();
		ReplyCfg replyCfg = Tools.getReplyCfgVoice();
		// Uses the configured reply type, or 1 when the config is missing or its type is 0.
		int replyType = replyCfg != null && replyCfg.getType() != 0 ? replyCfg.getType() : 1;
		File file = new File(filePath);
		// The stream and its length come from the finished file; a missing file throws
		// FileNotFoundException, which the IOException catch handles.
		try {
			RequestApiData.getInstance().setReply(new SetReplyRequest(replyType, timeLength, new FileInputStream(file), "amr",
					file.length()), SetReplyResponse.class, this);
		} catch (IOException e) {
			Tools.showToast("上传失败");
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在上传...");
	}

	/** 成功后和注册的语音介绍一样: 录音改名为用户id，配置里记下已有语音 */
	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		if (object instanceof SetReplyResponse && ((SetReplyResponse) object).getIsSucceed() == 1) {
			String userId = YYApplication.getInstance().getCurrentUser().getId();
			// Renames the recorded file to the user id.
			RecordOperator.updateFileName(filePath, userId);
			ReplyCfg replyCfg = Tools.getReplyCfgVoice();
			if (replyCfg != null) {
				// The user id is stored as the voice URL value.
				replyCfg.setVoiceUrl(userId);
			}
			Tools.showToast("上传成功");
			finish();
		} else {
			Tools.showToast("上传失败");
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder that is still running when the screen is destroyed mid-recording.
		if (recorder != null) {
			releaseRecorder();
		}
		super.onDestroy();
	}
}
