/*
 * Shows one dating post: the author's avatar, nickname, age and area, plus the post's video
 * playing in a VideoView. While the video plays, a one-second loop shows a loading message
 * whenever the playback position stops moving. The respond button either sends an invite at once
 * or opens an invite dialog. The dialogs call back into sendMessage and dismiss, and request
 * results come back through onResponeStart, onSuccess and onFailure. A successful invite marks the
 * Dating as answered, changes the button and posts an EventBus event. The activity registers with
 * EventBus in onCreate and, in onDestroy, unregisters and stops the loop.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.DatingSendInviteButtonEvent;
import com.app.event.DatingTaButtonEvent;
import com.app.model.Dating;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.List;
import java.util.Random;

public class DatingDetailActivity extends YYBaseActivity implements NewHttpResponeCallBack, InviteToTaDialog.DismissClickListener, View.OnClickListener, InviteToTaMessageDialog.SendMessageListener {
	private YYBaseActivity mContext;
	private ImageView imgUserIcon;
	private ImageView imgVideoStart;
	private ImageView imgVideoInitBg;
	private TextView tvUserName;
	private TextView tvYinyue;
	private TextView tvDesc;
	private VideoView videoView;
	private TextView videoMessage;
	private Dating dating;
	
	private Bitmap defaultBitmap;
	private Bitmap bgDefaultBitmap;

	/**
	 * Set to the post author in doYinYue and in dismiss; the type 3 branch of dismiss reads it to
	 * pick a dating label.
	 */
	private UserBase onClickUserBase;
	/**视频已准备好**/
	public static final int STATE_PREPARED = 1;
	/**视频播放完成**/
	public static final int STATE_COMPLETED = 2;
	/**视频没准备完成**/
	public static final int STATE_DEFAULT = 0;
	/**暂停时的播放位置**/
	public int currentPostion = 0;
	
	/**
	 * Static, so the value outlives this instance and is shared by every instance of this
	 * activity; it is set only by the prepared and completion listeners.
	 */
	private static int playState = STATE_DEFAULT;
	
	/**视频播放长度**/
	public int totalDuration;
	/**
	 * Holds the respond button's text at the moment it was clicked; onSuccess compares it with
	 * "约TA" to decide which update and event follow a response.
	 */
	private String yueTv = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dating_detail);
		mContext = this;
		// mContext must be assigned before this call; the matching unregister is in onDestroy.
		EventBusHelper.getDefault().register(mContext);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(LogUtils.DEBUG)
			LogUtils.e("videoview", "onResume" + playState + "|" + videoView.getDuration());
		if (playState == STATE_COMPLETED) {
		}
	}
	
	public void initView(){
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
		actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext,"btnBack");
				finish();
			}
		});
		actionBarFragment.setTitleName("视频详情");

		imgUserIcon = ((ImageView) findViewById(R.id.user_icon));
		tvUserName = (TextView) findViewById(R.id.user_name);
		tvYinyue = (TextView) findViewById(R.id.tv_yinyue);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		imgVideoStart = (ImageView) findViewById(R.id.img_video_start);
		imgVideoStart.setVisibility(View.GONE);
		// Resumes playback from where the touch paused it, clears the status text and hides the
		// button again.
		imgVideoStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				videoMessage.setText("");
				videoView.start();
				imgVideoStart.setVisibility(View.GONE);
			}
		});
		// Any touch on the container pauses the video, saves its position and shows the start
		// button; returning false lets the touch reach other handlers too.
		findViewById(R.id.img_start_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imgVideoStart.setVisibility(View.VISIBLE);
				currentPostion = videoView.getCurrentPosition();
				videoView.pause();
				return false;
			}
		});
		videoView = (VideoView) findViewById(R.id.video_view);
		videoMessage = (TextView) findViewById(R.id.videoMessage);
		imgVideoInitBg = (ImageView) findViewById(R.id.img_video_init_bg);
		
		bgDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dating_corners_bg);
	}
	
	MediaController mMediaCtrl;
	public void initData() {
		// The "dating" extra must be present and have a user base, because this method and the
		// ones it calls read them directly.
		dating = (Dating) getIntent().getSerializableExtra("dating");
		defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_icon_default);
		setUserIcon();
		tvUserName.setText(dating.getUserBase().getNickName());
		
		// isOver 2 marks a post that has already been answered: the button shows that state and is
		// not clickable. Any other value makes this activity the button's click handler.
		if(dating.getIsOver() == 2){// ===是已约
			tvYinyue.setText("已约");
			tvYinyue.setBackgroundResource(R.drawable.dating_list_ying_yue);
			tvYinyue.setTextColor(Color.parseColor("#f5f5f5"));
			tvYinyue.setClickable(false);
		}else{
			tvYinyue.setText("应约");
			tvYinyue.setBackgroundResource(R.drawable.dating_list_yue_ta);
			tvYinyue.setTextColor(Color.parseColor("#ef5757"));
			tvYinyue.setClickable(true);
			tvYinyue.setOnClickListener(this);
		}
		
		tvDesc.setText(dating.getUserBase().getAge() + "岁" + "   " + getArea(dating));
		
		initVideoViewData();
	}

	private void initVideoViewData() {
		imgVideoInitBg.setVisibility(View.GONE);
		// A MediaController is configured, but the VideoView is given null as its controller, so
		// no playback controls are attached; the only later use of mMediaCtrl is hiding it in
		// onPrepared.
		mMediaCtrl=new MediaController(this, false);
		// 设置播放器
		mMediaCtrl.setAnchorView(videoView);
		mMediaCtrl.setMediaPlayer(videoView);
		mMediaCtrl.setPadding(0, 0, 0, 0);
		videoView.setMediaController(null);
		videoView.requestFocus();
		videoView.setVideoPath(dating.getVedioUrl());

		// Start is queued on the view's message queue instead of being called right away.
		videoView.post(new Runnable() {
			public void run() {
				videoView.start();

			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(LogUtils.DEBUG)
					Log.e("videoview", "onPrepared");
				videoView.setBackgroundColor(Color.parseColor("#00000000"));
				videoMessage.setText("");
				videoMessage.setVisibility(View.GONE);
				// Once prepared, playback is moved to 1 ms and the state is set to prepared. The
				// loading-check loop is then scheduled with no delay, so its first tick runs on
				// the next handler turn.
				videoView.seekTo(1);
				playState = STATE_PREPARED;
				mMediaCtrl.hide();
				handler.postDelayed(runnable, 0);
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				// Stopping the loop here ends the ticks. The start button is shown again so the
				// user can replay from 1 ms.
				handler.removeCallbacks(runnable);
				videoMessage.setVisibility(View.VISIBLE);
				playState = STATE_COMPLETED;
				videoView.seekTo(1);
				imgVideoStart.setVisibility(View.VISIBLE);
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Tools.showToast("网络或视频资源异常");
				videoView.stopPlayback();
				// Returning true tells MediaPlayer the error was handled, so the completion
				// listener is not called for this failure.
				return true;
			}
		});
		
	}
	
	int oldPosition = 0;
	final Handler handler = new Handler();
	/**
	 * Every 1000 ms this compares the playback position with the previous tick. For example, 5000
	 * ms on two ticks while isPlaying shows "正在加载...". It reschedules itself and is removed in
	 * the completion listener and when the screen is destroyed.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			 int position = videoView.getCurrentPosition();

			 if(oldPosition == position && videoView.isPlaying()){//正在加载
				 videoMessage.setText("正在加载...");
				 videoMessage.setVisibility(View.VISIBLE);
			 }else{
				 videoMessage.setText("");
				 videoMessage.setVisibility(View.VISIBLE);
				
			 }
			 oldPosition = position;
			 handler.postDelayed(runnable, 1000);

		}
	};

	@Override
	public void onClick(View v) {
		if(R.id.tv_yinyue == v.getId()){// 应约按钮
			yueTv = ((TextView)v).getText().toString();
			doYinYue();
		}
	}
	
	private void doYinYue() {
		onClickUserBase = dating.getUserBase();
		User user = YYApplication.getInstance().getCurrentUser();
		// The invite is sent at once, with empty text, when the user's gender is 1 or the user has
		// no VIP, no monthly plan and fewer than 20 beans. For example, VIP 0, monthly 0 and 15
		// beans sends directly; any other user, or a null user, gets dialog type 4.
		if (user != null && (user.getGender() == 1 || (user.getIsVipUser() == 0 && user.getIsMonthly() == 0 && user.getBeanCurrencyCount() < 20))) {
			sendMessage("", dating, 4);
		} else {
			InviteToTaMessageDialog dialog4 = InviteToTaMessageDialog.newInstance(4, dating);
			dialog4.setMessageListener(this);
			dialog4.show(getSupportFragmentManager());
		}
	}
	
	/**
	 * object 为 null 时打招呼，否则对该约会发送应约
	 * @param text 内容
	 * @param object 约会对象，可为null
	 * @param type 类型
	 */
	@Override
	public void sendMessage(String text, Object object, int type) {
		// The loading dialog is dismissed before say-hello because onResponeStart shows it only
		// for sendInvite.
		if (object == null) {
			mContext.dismissLoadingDialog();
			RequestApiData.getInstance().sayHello(new SayHelloRequest(dating.getUserBase().getId(), 3),
					SayHelloResponse.class, mContext);
		} else {
			Dating dating = (Dating) object;
			String uid = dating.getUserBase().getId();
			// The dating id is appended to "" to turn it into a String. text may be empty, as it
			// is when called from doYinYue.
			RequestApiData.getInstance().sendInvite(new SendInviteRequest(uid, dating.getId() + "", text),
					SendInviteResponse.class, mContext);
		}
	}

	@Override
	public void dismiss(int type, Dating dating) {
		// Acts on the type the dialog closed with: 1 opens message dialog 4, 2 opens dialog 5, and
		// 3 starts publishing a post of the author's own. Any other value opens InviteToTaDialog
		// type 3 for the post's author.
		YYApplication.getInstance().getCurrentUser();
		InviteToTaMessageDialog dialog4 = null;

		if (type == 1) {
			dialog4 = InviteToTaMessageDialog.newInstance(4, dating);
			dialog4.show(getSupportFragmentManager());
		} else if (type == 2) {
			dialog4 = InviteToTaMessageDialog.newInstance(5, dating);
			dialog4.show(getSupportFragmentManager());
		} else if (type == 3) {// 去发一个主题
			if (onClickUserBase != null) {
				List<Label> labels = onClickUserBase.getListLabel();
				if (labels != null && labels.size() > 0) {
					int selectedLableIndex ;
					if((labels.size() == 1)){
						selectedLableIndex = 0;
					}else{
						Random random = new Random();
						// With several labels one is picked at random; for example, 3 labels gives
						// nextInt(3), an index from 0 to 2. The chosen label then goes to the same
						// "5"-or-other routing as on the type-choice screen, with "from" set to
						// "1".
						selectedLableIndex = random.nextInt(labels.size());// 有多个约会类型时随机取一个
					}
					Label info = labels.get(selectedLableIndex);
					if("5".equals(info.getId())){
						startActivity(new Intent(mContext, YuehuiMovieListActivity.class).putExtra("object", info).putExtra("from", "1"));
					}else{
						startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class).putExtra("object", info).putExtra("from", "1"));
					}
				} else {
					// When the author has no labels, the user picks a type on the choice screen
					// instead, again with "from" set to "1".
					startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", "1"));
					
				}
			}
		} else {
			if (dating != null) {
				onClickUserBase = dating.getUserBase();
			}
			// This activity listens for the new dialog's dismiss, so closing it comes back into
			// this method.
			InviteToTaDialog inviteToTaDialog = InviteToTaDialog.newInstance(3, null,
					onClickUserBase);
			inviteToTaDialog.setDismissClickListener(this);
			inviteToTaDialog.show(getSupportFragmentManager());
		}

		// For types 1 and 2, the message listener is attached after show, so replies from dialogs
		// 4 and 5 still reach sendMessage.
		if (dialog4 != null) {
			dialog4.setMessageListener(this);
		}
	}
	
	/**provinceId 为 1~4 或城市名为空时显示省份，否则显示城市*/
	public String getArea(Dating dating){
		String area = (dating.getUserBase().getArea().getProvinceId() == 1 || dating.getUserBase().getArea().getProvinceId() == 2
				|| dating.getUserBase().getArea().getProvinceId() == 3 || dating.getUserBase().getArea().getProvinceId() == 4
				|| TextUtils.isEmpty(dating.getUserBase().getArea().getCityName())
				) ? dating.getUserBase().getArea().getProvinceName() : dating.getUserBase().getArea().getCityName();
		return area;
	}
	

	private void setUserIcon() {
		imgUserIcon.setImageBitmap(defaultBitmap);
		// 用户头像
		Image image = dating.getUserBase().getImage();
		if (image != null) {
			String imageUrl = image.getThumbnailUrl();
			imgUserIcon.setTag(imageUrl);
			if (!StringUtils.isEmpty(imageUrl)) {
				YYApplication.getInstance()
						.getImageLoader()
						.get(imageUrl,
								VolleyUtil.getImageListener(imgUserIcon, defaultBitmap, defaultBitmap),
								imgUserIcon.getWidth(), imgUserIcon.getHeight(), true);
			}
		}
	}
	
	@Override
	public void onResponeStart(String apiName) {
		// Only the invite request shows a loading dialog; say-hello runs without one.
		if("/msg/sendInvite".equals(apiName)){
		mContext.showLoadingDialog("正在应约");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// For a successful say-hello, DatingTaButtonEvent is posted only when the clicked button
		// read "约TA". The server message is shown whether or not the call succeeded.
		if("/msg/sayHello".equals(apiName)){// 打招呼
			if(object instanceof SayHelloResponse){
				SayHelloResponse apiSayHello = (SayHelloResponse)object;
				String msg = apiSayHello.getMsg();
				if (apiSayHello.getIsSucceed() == 1) {// 1==成功
					if(yueTv.equals("约TA")){
						EventBusHelper.getDefault().post(new DatingTaButtonEvent(true));
					}
				}
				Tools.showToast(msg);
			}
		}else if("/msg/sendInvite".equals(apiName)){//应约
			if(object instanceof SendInviteResponse){
				SendInviteResponse inviteResponse = (SendInviteResponse)object;
				if(inviteResponse.getIsSucceed() == 1){
					// Setting isOver to 2 matches the answered state that initData checks. The
					// button is switched and DatingSendInviteButtonEvent is posted only when the
					// clicked text was not "约TA".
					dating.setIsOver(2);
					if(!yueTv.equals("约TA")){
						tvYinyue.setText("已约");
						tvYinyue.setBackgroundResource(R.drawable.dating_list_ying_yue);
						tvYinyue.setTextColor(Color.parseColor("#f5f5f5"));
						tvYinyue.setClickable(false);
						EventBusHelper.getDefault().post(new DatingSendInviteButtonEvent(true));
					}
				}
				Tools.showToast(inviteResponse.getMsg());
			}
		}
		// The loading dialog is dismissed after every success callback, including API names not
		// handled above.
		mContext.dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// A failure only closes the loading dialog; no message is shown.
		mContext.dismissLoadingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.getDefault().unregister(mContext);
		// Removing the pending tick stops the loop from reaching the views after the screen is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
}
