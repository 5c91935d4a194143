/*
 * Shows one member's profile page, fills it from the /space/userInfo response, and lets the viewer
 * act on that member: invite, say hello, follow or unfollow, block or unblock, report, ask for
 * photos and upload an own head image. Every request goes through RequestApiData with this
 * activity as callback. onResponeStart opens a loading dialog per API name, and onSuccess or
 * onFailure dismisses it, removes the task and handles the result by API name. The field member
 * holds the profile on screen, setData rebuilds every section from it, and doNext swaps it for the
 * next user from a cache that getNextUserArrayListData refills in pages of five. The invite
 * dialogs call back into dismiss, sendMessage and onComplete, and an event bus subscription,
 * registered in onCreate and dropped in onDestroy, opens the batch invitation dialog.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.business.YYDataPool;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.AttentionEvent;
import com.app.event.DatingSendInviteButtonEvent;
import com.app.event.SayHelloEvent;
import com.app.event.UploadUserImageEvent;
import com.app.model.Area;
import com.app.model.Dating;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.PayUrlCfg;
import com.app.model.Spending;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.AskForPhotosRequest;
import com.app.model.request.BatchInviteRequest;
import com.app.model.request.CanFollowRequest;
import com.app.model.request.CancelBlackListRequest;
import com.app.model.request.DragBlackListRequest;
import com.app.model.request.FollowRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.NextUsersRequest;
import com.app.model.request.ReportRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.AskForPhotosResponse;
import com.app.model.response.BatchInviteResponse;
import com.app.model.response.CanFollowResponse;
import com.app.model.response.CancelBlackListResponse;
import com.app.model.response.DragBlackListResponse;
import com.app.model.response.FollowResponse;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.InviteToTaResponse;
import com.app.model.response.NextUsersResponse;
import com.app.model.response.ReportResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.model.response.UploadImgResponse;
import com.app.model.response.UserInfoResponse;
import com.app.receiver.AlarmReceiver;
import com.app.ui.YYBaseActivity;
import com.app.util.BitmapTool;
import com.app.util.EventBusHelper;
import com.app.util.MemberSpacePopwindow;
import com.app.util.Tools;
import com.app.widget.ScrollViewExtend;
import com.app.widget.TagAutoGroup;
import com.app.widget.dialog.AKeySendInvitationDialog;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.app.widget.dialog.ReportPromptDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.util.LogUtils;
import com.yy.util.file.FileUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.InsertPictureDialog;
import com.yy.widget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the invite-dialog listeners and the scroll listener itself, so the dialogs and the
 * scroll view call straight back into this activity's fields such as member and isYingyueInvite.
 */
public class MemberSpaceActivity extends YYBaseActivity implements
		NewHttpResponeCallBack, InviteToTaDialog.DismissClickListener,
		InviteToTaMessageDialog.SendMessageListener,
		AKeySendInvitationDialog.OnCompleteListener,
		ScrollViewExtend.OnScrollChangedListener {

	/**
	 * Page number for the next nextUsers request; it starts at 1 and onSuccess adds one after each
	 * page arrives, so the second fetch asks for page 2.
	 */
	private int pageNextNum = 1;
	private ViewPager mViewPage;
	private ViewPageAdapter mAdapter;
	/**
	 * Cache of following members; doNext takes them from index 0, and a null or empty cache makes
	 * doNextOrGetNew fetch a new page.
	 */
	private ArrayList<User> nextUserArray;
	private RelativeLayout actionBar;
	private ScrollViewExtend mScrollViewExtend;
	private View vbg;
	private Bitmap defaultBitmap;
	/**
	 * One Drawable instance is set as the background of both actionBar and vbg, so a single
	 * setAlpha call changes both views.
	 */
	Drawable bgdrawable;
	/**
	 * Position of the member in the calling screen's list, from the "position" extra; doNext
	 * resets it to -1, and it is forwarded to the image preview.
	 */
	private int itemPosition = -1;
	/**
	 * The profile currently shown and acted on; replaced by each userInfo response and by doNext,
	 * and saved in onSaveInstanceState under "userBase".
	 */
	private User member;
	/**
	 * Forwarded as showSayHello to the image preview; the msgQA routes set it to false.
	 */
	private boolean isShowSayHiBtn = true;
	/**
	 * Starting member taken from saved state or the "userBase" extra; only its id is used, for the
	 * first userInfo request.
	 */
	private UserBase user;
	/**
	 * Owner of the dating last acted on; dismiss uses it as the target of the fallback type 3
	 * dialog, falling back further to the current user.
	 */
	private UserBase onClickUserBase;
	/** true while the invite was started by 应约, not by 约TA */
	private boolean isYingyueInvite;
	/**
	 * Values for from, chosen in onCreate from keyFrom and sent as the third argument of every
	 * UserInfoRequest.
	 */
	private static final int FROM_YUANFEN = 1;
	private static final int FROM_DATINGTAB = 2;
	private int from = 0;
	/**
	 * The "from" intent extra; it also decides canShowHeadMenu and whether the image preview
	 * receives from=tonightChatterList.
	 */
	private String keyFrom;
	private TextView imgNumberView;
	/**
	 * Edge length in pixels of the small avatar icons; setData sets it from 36dp.
	 */
	private int imgSize;
	private View nextView;
	private View sayHelloView;

	/**
	 * Fades the action bar background in over the first 500 pixels of vertical scroll and keeps it
	 * fully opaque beyond that.
	 */
	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		if (t < 500) {

			// For t = 250, alpha is (int)(250 / 500f * 255) = 127, about half opaque.
			int alpha = (int) (t / 500f * 255);
			if (LogUtils.DEBUG) {
				LogUtils.e("YJL", alpha+ "");
			}
			
			// A negative t, as during overscroll, gives a negative alpha, which is clamped to 0.
			if (alpha < 0) {
				bgdrawable.setAlpha(0);
			} else {
				bgdrawable.setAlpha(alpha);
			}
			// 设置透明度
			vbg.setBackgroundDrawable(bgdrawable);
		} else {
			bgdrawable.setAlpha(255);
			vbg.setBackgroundDrawable(bgdrawable);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores member before the layout exists so the choice of user below can prefer it; the
		// framework later calls onRestoreInstanceState again, reading the same bundle key.
		onRestoreInstanceState(savedInstanceState);
		// Registration here is paired with unregister in onDestroy; onEventMainThread receives
		// events only between the two.
		EventBusHelper.getDefault().register(this);
		setContentView(R.layout.member_space_layout);
		initActionBarView();
		// A member restored after rotation or process death comes first, else the intent extra.
		user = member != null ? member : (UserBase) getIntent().getSerializableExtra("userBase");
		// Without a member, only a toast is shown: no view is initialised and no request is sent,
		// so the page stays empty.
		if (user == null) {
			Tools.showToast("没有获取到会员信息");
		} else {
			// Kept so the image preview can report which list item it belongs to.
			itemPosition = getIntent().getIntExtra("position", -1);
			initView();
			keyFrom = getIntent().getStringExtra("from");
			if ("fromYuanfenToSpace".equals(keyFrom)) {
				from = FROM_YUANFEN;
			} else if ("fromDatingTabToSpace".equals(keyFrom)) {
				from = FROM_DATINGTAB;
			}
			int userInfoBtnType = getIntent()
					.getIntExtra("userInfoBtnType", 0);
			if (LogUtils.DEBUG) {
				LogUtils.d("MemberSpaceActivity", "keyFrom=" + keyFrom
						+ ", userInfoBtnType=" + userInfoBtnType);
			}

			// userInfoBtnType 1, 2 and 3 take precedence, and keyFrom is checked only when it is
			// none of them. Type 1 matches messageChat, 2 matches msgQA and 3 matches
			// tonightChatterList.
			if (userInfoBtnType == 1) {
				isShowSayHiBtn = true;
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.line_1).setVisibility(View.VISIBLE);
				findViewById(R.id.reply_ask_contact_tv).setVisibility(
						View.GONE);
			} else if (userInfoBtnType == 2) {
				isShowSayHiBtn = false;
				showAskContact();
			} else if (userInfoBtnType == 3) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_bar);
				layout.setVisibility(View.GONE);
				findViewById(R.id.line_1).setVisibility(View.GONE);
			} else if ("messageChat".equals(keyFrom)) {
				isShowSayHiBtn = true;
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.line_1).setVisibility(View.VISIBLE);
				findViewById(R.id.reply_ask_contact_tv).setVisibility(
						View.GONE);
			} else if ("msgQA".equals(keyFrom)) {
				isShowSayHiBtn = false;
				showAskContact();
			} else if ("tonightChatterList".equals(keyFrom)) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_bar);
				layout.setVisibility(View.GONE);
				findViewById(R.id.line_1).setVisibility(View.GONE);
			}
			if (LogUtils.DEBUG) {
				LogUtils.e("onSuccess apiName" + user.getId());
			}

			// Placeholder bitmap shared by every avatar icon while its image loads and after a
			// failed load.
			defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.default_member_bg);
			// from stays 0 unless keyFrom named one of the two known screens. The second argument
			// is 0 here and 1 when doNext loads a following member.
			RequestApiData.getInstance().userInfo(
					new UserInfoRequest(user.getId(), 0, from),
					UserInfoResponse.class, this);
			if (LogUtils.DEBUG) {
				LogUtils.e("tospacefrom", ":" + from);
			}
			updateHeadMenuTop(0);
		}
	}

	/**
	 * Starts the action bar fully transparent, and onScrollChanged raises the alpha later. The
	 * right button opens the member popup with member, which is null until the first userInfo
	 * response arrives.
	 */
	private void initActionBarView() {
		actionBar = (RelativeLayout) findViewById(R.id.action_bar);
		vbg = findViewById(R.id.view_bg);
		bgdrawable = vbg.getBackground();
		bgdrawable.setAlpha(0);
		actionBar.setBackgroundDrawable(bgdrawable);
		findViewById(R.id.action_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UmsAgent.onCBtn(mContext, "btnBack");
						// Routes through onBackPressed so the member currently shown is returned
						// as the result.
						onBackPressed();
					}
				});
		findViewById(R.id.btn_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MemberSpacePopwindow.showPopupWindow(
								MemberSpaceActivity.this, v, member);
					}
				});
	}

	private void initView() {
		nextView = findViewById(R.id.next_view);
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext, "nextBtn");
				// Uses the cached next users when there are any, otherwise fetches a page first.
				doNextOrGetNew();
			}
		});
		sayHelloView = findViewById(R.id.say_hello_view);
		sayHelloView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite needs a loaded member; before the first response a tap does nothing.
				if (member != null) {
					// Marks the invite as started from 约TA, so a later sendInvite success leaves
					// the respond button unchanged.
					isYingyueInvite = false;
					RequestApiData.getInstance().inviteToTa(
							new InviteToTaRequest(member.getId()),
							InviteToTaResponse.class, MemberSpaceActivity.this);
				}
			}
		});
		imgNumberView = (TextView) findViewById(R.id.img_number_view);
		mScrollViewExtend = (ScrollViewExtend) findViewById(R.id.member_space_boody);
		mScrollViewExtend.setOnScrollChangedListener(this);
		mViewPage = (ViewPager) findViewById(R.id.view_page);
		mAdapter = new ViewPageAdapter();
		mViewPage.setAdapter(mAdapter);

		// Keeps the "n/total" counter in step with the pager: selecting the third of four photos
		// shows 3/4.
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (imgNumberView != null) {
					imgNumberView.setText(position + 1 + "/"
							+ mAdapter.getCount());
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		AlarmReceiver.refreshLoopMsg();
	}

	/**
	 * Requests page pageNextNum of the next-user list with page size 5; onSuccess stores the page
	 * and calls doNext.
	 */
	private void getNextUserArrayListData() {
		RequestApiData.getInstance().nextUsers(
				new NextUsersRequest(pageNextNum, 5), NextUsersResponse.class,
				this);
	}

	@Override
	public void onResponeStart(final String apiName) {
		if ("/space/userInfo".equals(apiName)) {
			showLoadingDialog("获取会员信息中...");
		} else if ("/space/nextUsers".equals(apiName)) {
			showLoadingDialog("获取下一位会员信息...");
		} else if ("/dating/inviteToTa".equals(apiName)) {
			showLoadingDialog("正在约TA...");
		} else if ("/space/askForPhotos".equals(apiName)) {
			showLoadingDialog("索要照片中...");
		} else if ("/photo/uploadImg".equals(apiName)) {
			showLoadingDialog("上传头像中...");
		} else if ("/msg/batchInvite".equals(apiName)) {
			showLoadingDialog("正在邀约");
		}
		// The back-cancel listener is attached to whatever loading dialog exists, also for APIs
		// that opened none above.
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog
			.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialog) {
					// Backing out removes the pending task for every API except nextUsers, whose
					// request is left to complete.
					if (!"/space/nextUsers"
							.equals(apiName)) {
						RequestApiData.getInstance().removeAsyncTask(
								MemberSpaceActivity.this, apiName);
					}
				}
			});
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if (LogUtils.DEBUG) {
			LogUtils.e("onSuccess apiName " + apiName + ", object " + object);
		}
		// Responses that arrive while the activity is finishing are ignored entirely, including
		// the cleanup at the end of this method.
		if (!this.isFinishing()) {
			if ("/space/userInfo".equals(apiName)) {
				if (object instanceof UserInfoResponse) {
					UserInfoResponse userInfo = (UserInfoResponse) object;
					User u = userInfo.getUser();
					if (u != null) {
						// The full User replaces member, including the partial one doNext showed,
						// and setData redraws every section.
						member = u;
						setData();
					}
				}
			} else if ("/space/nextUsers".equals(apiName)) {
				if (object instanceof NextUsersResponse) {
					NextUsersResponse nextUsersResponse = (NextUsersResponse) object;
					// Replaces the cache with the new page and advances the page number, then
					// doNext shows the first entry of this page.
					nextUserArray = nextUsersResponse.getListUser();
					pageNextNum++;
					if (pageNextNum != 1) {
						doNext();
					}
				}
			} else if ("/space/report".equals(apiName)) {
				if (object instanceof ReportResponse) {
					new ReportPromptDialog().show(getSupportFragmentManager(),
							"dialog");
				}
			} else if ("/space/dragBlackList".equals(apiName)) {
				if (object instanceof DragBlackListResponse) {
					DragBlackListResponse blackListResponse = (DragBlackListResponse) object;

					// isSucceed 1 means the block took effect; any other value marks the member as
					// not blocked.
					Tools.showToast(blackListResponse.getIsSucceed() == 1 ? "拉黑成功" : "拉黑失败");
					if (blackListResponse.getIsSucceed() == 1) {
						member.setIsBlackList(1);
					} else {
						member.setIsBlackList(0);
					}
				}
			} else if ("/space/cancelBlackList".equals(apiName)) {
				CancelBlackListResponse cancelInfo = (CancelBlackListResponse) object;
				Tools.showToast(cancelInfo.getIsSucceed() == 1 ? "取消拉黑成功"
						: "取消拉黑失败");
				// Mirrors the block branch: success clears the flag and failure keeps the member
				// blocked.
				if (cancelInfo.getIsSucceed() == 1) {
					member.setIsBlackList(0);
				} else {
					member.setIsBlackList(1);
				}
			} else if ("/space/canFollow".equals(apiName)) {
				// canFollow is the unfollow request; success clears isFollow and posts
				// AttentionEvent(0) on the bus, and the follow branch below mirrors this with 1.
				if (object != null && object instanceof CanFollowResponse) {
					CanFollowResponse apiCancelFollow = (CanFollowResponse) object;
					if (apiCancelFollow.getIsSucceed() == 1) {
						Tools.showToast(apiCancelFollow.getMsg());
						if (member != null) {
							member.setIsFollow(0);
							EventBusHelper.getDefault().post(
									new AttentionEvent(0));
						}
					}
				}
			} else if ("/space/follow".equals(apiName)) {
				if (object instanceof FollowResponse) {
					FollowResponse apiFollow = (FollowResponse) object;
					if (apiFollow.getIsSucceed() == 1) {
						Tools.showToast("关注成功！");
						if (member != null) {
							member.setIsFollow(1);
							EventBusHelper.getDefault().post(
									new AttentionEvent(1));
						}
					}
				}
			} else if ("/dating/inviteToTa".equals(apiName)) {
				if (object instanceof InviteToTaResponse) {
					InviteToTaResponse response = (InviteToTaResponse) object;
					Dating dating = response.getDating();
					ArrayList<Dating> listDatings = response.getListDating();
					int type = response.getType();
					InviteToTaDialog dialog = null;
					// For users who match interruptNoPayUser's condition, no dialog is shown; that
					// method has already sent the invite or hello directly.
					if (interruptNoPayUser(type, dating)) {
						return;
					}
					// Type 1 passes the single dating, type 2 the dating list and type 3 no
					// dating; any other type shows nothing.
					switch (type) {
					case 1:
						dialog = InviteToTaDialog.newInstance(type, dating,
								member);
						// Closing the dialog calls this activity's dismiss with the dialog's type
						// and chosen dating.
						dialog.setDismissClickListener(this);
						dialog.show(getSupportFragmentManager());
						break;
					case 2:
						dialog = InviteToTaDialog.newInstance(type,
								listDatings, member);
						dialog.setDismissClickListener(this);
						dialog.show(getSupportFragmentManager());
						break;
					case 3:
						dialog = InviteToTaDialog.newInstance(type, null,
								member);
						dialog.setDismissClickListener(this);
						dialog.show(getSupportFragmentManager());
						break;
					default:
						break;
					}
				}
			} else if ("/msg/sendInvite".equals(apiName)) {
				if (object instanceof SendInviteResponse) {
					SendInviteResponse inviteResponse = (SendInviteResponse) object;
					if (inviteResponse.getIsSucceed() == 1) {
						// Acts only while the respond button is visible and the invite came from it.
						// It then switches to the disabled "已约" state and posts
						// DatingSendInviteButtonEvent.
						if (findViewById(R.id.yingyue_btn).getVisibility() == View.VISIBLE) {
							if (isYingyueInvite) {
								((Button) findViewById(R.id.yingyue_btn))
								.setText("已约");
								((Button) findViewById(R.id.yingyue_btn))
								.setBackgroundResource(R.drawable.invite_to_ta_yy_btn_bg_shape);
								((Button) findViewById(R.id.yingyue_btn))
								.setClickable(false);
								EventBusHelper.getDefault().post(
										new DatingSendInviteButtonEvent(true));
							}
						}
						// After a successful invite, the page moves on to the next member.
						Tools.showToast(inviteResponse.getMsg());
						doNextOrGetNew();
					}
				}
			} else if ("/msg/sayHello".equals(apiName)) {
				if (object instanceof SayHelloResponse) {
					SayHelloResponse apiSayHello = (SayHelloResponse) object;
					// Success needs both a non-empty member id and isSucceed 1; otherwise the
					// server message is shown.
					if (!StringUtils.isEmpty(member.getId())
							&& apiSayHello.getIsSucceed() == 1) {
						// The event carries the original "position" extra, not itemPosition, which
						// doNext may have reset to -1.
						EventBusHelper.getDefault().post(
								new SayHelloEvent(true, member.getId(),
										getIntent().getIntExtra("position", -1)));
						onCompleteLoadingDialog(
								getResources().getString(
										R.string.str_sayed_hello_message),
										mContext.getResources().getDrawable(
												R.drawable.say_hello_completed));
						// A successful hello also advances to the next member.
						doNextOrGetNew();
					} else {
						Tools.showToast(apiSayHello.getMsg());
						dismissLoadingDialog();
					}
				}
			} else if ("/msg/batchInvite".equals(apiName)) {
				if (object instanceof BatchInviteResponse) {
					BatchInviteResponse batchResponse = (BatchInviteResponse) object;
					Tools.showToast(batchResponse.getMsg());
				}
			} else if ("/space/askForPhotos".equals(apiName)) {
				if (object instanceof AskForPhotosResponse) {
					AskForPhotosResponse askResponse = (AskForPhotosResponse) object;
					// With errType 1 the viewer is prompted to upload an own head image, unless
					// their current image still looks under review.
					User myUser = YYApplication.getInstance().getCurrentUser();
					if (askResponse.getIsSucceed() == 1) {
						Tools.showToast("索要请求已发送");
					} else if (askResponse.getErrType() == 1) {
						Image image = myUser.getImage();
						if (image != null) {
							String url = image.getThumbnailUrl();
							// An image whose isMain is 10, or whose thumbnail URL contains
							// headcheck.jpg, is treated as awaiting review and blocks the request.
							if (image.getIsMain() == 10
									|| (!StringUtils.isEmpty(url) && url
											.contains("headcheck.jpg"))) {
								Tools.showToast("头像审核中，审核通过后才能索要");
								// Dismisses the dialog here because the return skips the shared
								// cleanup at the end of the method.
								dismissLoadingDialog();
								return;
							}
						}
						// 需要上传头像
						String title = getString(R.string.str_upload_image_dialog_title);
						String message = getString(R.string.str_upload_image_dialog_message);
						String sure = getString(R.string.str_upload_image_dilaog_suer);
						// CommonDiaLog mode 4 with title, message and confirm text; OK starts
						// uploadImage.
						DialogFragment dialogFragment = CommonDiaLog
								.newInstance(
										4,
										new String[] { title, message, sure },
										new CommonDiaLog.DialogListener() {
											@Override
											public void onClickOk() {
												UmsAgent.onCBtn(mContext,"askPhotoChoiceGo");
												uploadImage();
											}
											@Override
											public void onClickCancel() {

											}
										});
						dialogFragment.show(getSupportFragmentManager(),
								"dialog");
					} else {
						Tools.showToast(askResponse.getMsg());
					}
				}
			} else if ((object instanceof UploadImgResponse)) {
				UploadImgResponse uploadInfo = (UploadImgResponse) object;
				if (uploadInfo != null && uploadInfo.getImage() != null) {
					Image image = uploadInfo.getImage();
					if (image != null) {
						User mUser = YYApplication.getInstance()
								.getCurrentUser();
						if (mUser != null) {
							// Stores the new image on the current user, so the next ask-for-photos
							// check sees it.
							mUser.setImage(image);
							UmsAgent.onCBtn(mContext,"askPhotoClickCount");
						}
						Tools.showToast("上传头像成功");
						EventBusHelper.getDefault().post(
								new UploadUserImageEvent(true));
					}
				}
			}
			// Shared cleanup for every branch that did not return early.
			dismissLoadingDialog();
			RequestApiData.getInstance().removeAsyncTask(this, apiName);
		}
	}
	/**
	 * Always removes the task, dismisses the dialog and shows the server message; no member flag
	 * changes, so a failed follow or block leaves the page state as it was.
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
		if (LogUtils.DEBUG) {
			LogUtils.e("onSuccess apiName " + apiName + ", object shibai");
		}
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}

	/**
	 * Asks the shown member for photos; called from the placeholder button that appears when the
	 * member has neither an album nor a portrait.
	 */
	private void askForPicture() {
		RequestApiData.getInstance().askForPhotos(
				new AskForPhotosRequest(member.getId()),
				AskForPhotosResponse.class, this);
	}

	// 加载数据
	private void setData() {
		// setData rebuilds every section from member. It runs once when doNext shows a cached user
		// and again when the full userInfo arrives, so each section first clears or hides its old
		// content. imgSize is 36dp converted by Tools.dp2px.
		imgSize = Tools.dp2px(36);
		if (LogUtils.DEBUG) {
			LogUtils.e("imgsize", "=========" + imgSize + "==========");
		}
		// Does nothing until both a member and the adapter exist; initView creates the adapter.
		if (member != null && mAdapter != null) {
			if (mScrollViewExtend != null) {
				// Scrolling back to the top also fades the action bar back out through
				// onScrollChanged.
				mScrollViewExtend.smoothScrollTo(0, 0);
			}

			// The photo pager is the default; the placeholder views are hidden unless the checks
			// below find no photo at all.
			findViewById(R.id.image_view_bg).setVisibility(View.GONE);
			findViewById(R.id.text_view).setVisibility(View.GONE);
			findViewById(R.id.btn_view).setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
			// 判断图
			imgNumberView.setVisibility(View.VISIBLE);
			// No album and no portrait shows the placeholder with an ask button. No album but a
			// portrait makes a one-photo album. An album plus a portrait puts the portrait first,
			// so 3 album photos become 4 pages. setListImage changes member itself.
			if (!((member.getListImage() != null && member.getListImage()
					.size() >= 1))) {
				if (!Tools.hasPortrait(member.getImage().getThumbnailUrl())) {
					// 为空
					imgNumberView.setVisibility(View.GONE);
					imgNumberView.setVisibility(View.GONE);
					findViewById(R.id.view).setVisibility(View.GONE);
					findViewById(R.id.image_view_bg).setVisibility(
							View.VISIBLE);
					findViewById(R.id.text_view).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_view).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									askForPicture();
								}
							});
				} else {
					ArrayList<Image> arrayList = new ArrayList<Image>();
					arrayList.add(member.getImage());
					member.setListImage(arrayList);
				}
			} else {
				// 如果有头像 把头像放在相册最前面
				if (Tools.hasPortrait(member.getImage().getThumbnailUrl())) {
					ArrayList<Image> arrayList = new ArrayList<Image>();
					arrayList.add(member.getImage());
					arrayList.addAll(member.getListImage());
					member.setListImage(arrayList);
				}
			}
			// Only a non-empty album resets the pager to page 0 and the counter to "1/n".
			if (member.getListImage() != null
					&& member.getListImage().size() > 0) {
				mViewPage.setVisibility(View.VISIBLE);
				mAdapter.setList(member.getListImage());
				mAdapter.notifyDataSetChanged();
				mViewPage.setCurrentItem(0);
				imgNumberView.setText("1/" + member.getListImage().size());
			}
			TextView nickNameView = (TextView) findViewById(R.id.nick_name);
			nickNameView.setText(member.getNickName());
			TextView ageView = (TextView) findViewById(R.id.age);
			StringBuffer buffer = new StringBuffer();

			// Builds "province , age岁 , sign座", skipping each missing part; with a province and
			// age 25 but no sign, the line reads "province , 25岁".
			String area = "";
			Area areaObj =  member.getArea();
			if(areaObj!=null){
				area=areaObj.getProvinceName();
			}
			if (!StringUtils.isEmpty(area)) {
				buffer.append(area + " , ");
			}
			if (member.getAge() > 0) {
				buffer.append(member.getAge() + "岁");
			}

			String constellation = member.getConstellation();
			if (!StringUtils.isEmpty(constellation)) {
				// Maps the stored constellation key to its display name through the data pool's
				// constellation list.
				String xingzuo = YYDataPool.getInstance().getKvsName(
						YYDataPool.getInstance().getConstellationsList(),
						member.getConstellation());
				buffer.append(" , " + xingzuo + "座");
			}

			ageView.setText(buffer);
			RelativeLayout rrContact = (RelativeLayout) findViewById(R.id.rr_contact);
			TextView tvSeeCantact = (TextView) findViewById(R.id.tv_see_cantact);
			TextView tvContactValue = (TextView) findViewById(R.id.tv_contact_value);

			// 兴趣爱好
			TagAutoGroup mTagGroup1 = (TagAutoGroup) findViewById(R.id.tag_group_1);
			// Cleared first because setData fills the same views more than once per page.
			mTagGroup1.removeAllViews();
			mTagGroup1.setVisibility(View.VISIBLE);
			// Hobby ids are mapped to display names; a null or empty result hides the whole group.
			List<String> hobbyNames = YYDataPool.getInstance().getKvsNames(
					YYDataPool.getInstance().getInterest(),
					member.getListHobby());
			if (hobbyNames != null && hobbyNames.size() > 0) {
				for (int i = 0; i < hobbyNames.size(); i++) {
					TextView textView = (TextView) View.inflate(
							getApplicationContext(), R.layout.tag_item_layout,
							null);
					textView.setText(hobbyNames.get(i));
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_hobby);
					mTagGroup1.addView(textView);
				}
			} else {
				mTagGroup1.setVisibility(View.GONE);
			}

			// 自我描述
			TagAutoGroup tagMedesc = (TagAutoGroup) findViewById(R.id.tag_medesc);
			RelativeLayout rrMedesc = (RelativeLayout) findViewById(R.id.rr_medesc);
			TextView tvWms = (TextView) findViewById(R.id.tv_w_ms);
			// Tapping the self-description header only shows a toast.
			tvWms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.showToast("只有约会成功才能描述哦");
				}
			});
			String meDesc = member.getMeDesc();
			// Splits the description into tags on '|', and hides the section when it is empty.
			showMebItem(tagMedesc, rrMedesc, meDesc);
			//印象情感状态
			TagAutoGroup tagImpressionState = (TagAutoGroup) findViewById(R.id.tag_impression_state);
			RelativeLayout rrImpState = (RelativeLayout) findViewById(R.id.rr_imp_state);
			String data = member.getRelationShipStatus();
			showMebItem(tagImpressionState, rrImpState, data);
			
			// 约会印象
			TagAutoGroup tagYhyx = (TagAutoGroup) findViewById(R.id.tag_yhyx);
			RelativeLayout rrYhyx = (RelativeLayout) findViewById(R.id.rr_yhyx);
			// The impression comes from the member's latest dating; without a dating it stays
			// empty, which hides that section.
			String yhyx = "";
			if (member.getDating()!=null) {
				yhyx = member.getDating()
						.getDatingImpression();//约会TA印象
			}
			showMebItem(tagYhyx, rrYhyx, yhyx);

			// 该用户约到的会员头像
			TagAutoGroup tagYTaMeb = (TagAutoGroup) findViewById(R.id.tag_yueta_member);
			tagYTaMeb.removeAllViews();
			RelativeLayout rrYtaMeb = (RelativeLayout) findViewById(R.id.rr_yueta_member);

			// Shows a count view followed by at most six avatars: the loop breaks after index 5,
			// so ten URLs give six icons. One LayoutParams object sizes every item as an imgSize
			// square.
			List<String> yTaMebUrls = member.getDatedMemberUrls();
			if (yTaMebUrls != null && yTaMebUrls.size() > 0) {
				rrYtaMeb.setVisibility(View.VISIBLE);
				// 添加已约XX个
				View rrYuetaCount = View.inflate(getApplicationContext(),
						R.layout.tag_item_count_layout, null);
				((TextView) rrYuetaCount.findViewById(R.id.tv_yuetacount))
				.setText(member.getYuetaCount());

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgSize, imgSize);
				tagYTaMeb.addView(rrYuetaCount, params);
				if (LogUtils.DEBUG) {
					LogUtils.e("imgUserIcon" + rrYuetaCount.getWidth());
				}
				for (int i = 0; i < yTaMebUrls.size(); i++) {
					ImageView imgUserIcon = (ImageView) View.inflate(
							getApplicationContext(),
							R.layout.tag_item_img_layout, null);
					setUserIcon(imgUserIcon, yTaMebUrls.get(i));
					tagYTaMeb.addView(imgUserIcon, params);
					if (i == 5) {
						break;
					}

				}
			}else{
				rrYtaMeb.setVisibility(View.GONE);
			}

			// 标签 关系 婚恋
			TagAutoGroup mTagGroup2 = (TagAutoGroup) findViewById(R.id.tag_group_2);
			mTagGroup2.removeAllViews();
			mTagGroup2.setVisibility(View.VISIBLE);
			findViewById(R.id.hint_view_1).setVisibility(View.VISIBLE);
			List<Label> labels = member.getListLabel();

			// Labels are drawn as white tags; with none, both the group and its hint view are
			// hidden.
			if (labels != null && labels.size() > 0) {
				for (Label label : labels) {
					TextView textView = (TextView) View.inflate(
							getApplicationContext(), R.layout.tag_item_layout,
							null);
					textView.setText(label.getText());
					textView.setTextColor(getResources().getColor(
							R.color.white));
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_relation_yue);
					mTagGroup2.addView(textView);
				}
			} else {
				mTagGroup2.setVisibility(View.GONE);
				findViewById(R.id.hint_view_1).setVisibility(View.GONE); // 标签处
			}

			TagAutoGroup tagWantYue = (TagAutoGroup) findViewById(R.id.tag_want_yue);
			RelativeLayout rrWantYue = (RelativeLayout) findViewById(R.id.rr_want_yue);
			String wantYue = member.getWantYue();
			showMebItem(tagWantYue, rrWantYue, wantYue);

			TagAutoGroup tagNotWantYue = (TagAutoGroup) findViewById(R.id.tag_not_want_yue);
			RelativeLayout rrNotWantYue = (RelativeLayout) findViewById(R.id.rr_not_want_yue);
			String notWantYue = member.getNotWantYue();
			showMebItem(tagNotWantYue, rrNotWantYue, notWantYue);
			// 最新发布的约会
			LinearLayout mLayout2 = (LinearLayout) findViewById(R.id.layout_2);
			mLayout2.setVisibility(View.VISIBLE);
			findViewById(R.id.hint_view_2).setVisibility(View.VISIBLE);
			findViewById(R.id.more_view).setVisibility(View.VISIBLE);
			// Latest dating section; without a dating the else branch hides it and shows the
			// no-published hint.
			Dating dating = member.getDating();
			if (dating != null) {
				Label label = dating.getLabel();
				if (label != null) {
					// The line reads label, then "  |  child" or two spaces, then a status tag.
					// Both tags are 5 characters long, so the span from length()-5 colours exactly
					// the bracketed tag: red while isOver is 0, grey otherwise.
					SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(label.getText());
					if (!StringUtils.isEmpty(dating.getChildLabel())) {
						builder.append("  |  ");
						builder.append(dating.getChildLabel());
					}else{
						builder.append("  ");
					}

					if (dating.getIsOver() == 0) {
						builder.append("[报名中]");
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(
								"#EF5757")), builder.length() - 5, builder.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						builder.append("[已结束]");
						builder.setSpan(new ForegroundColorSpan(Color.parseColor(
								"#cccccc")), builder.length() - 5, builder.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					TextView textView_1 = (TextView) mLayout2
							.findViewById(R.id.text_view_1);
					textView_1.setText(builder);
					String labelId = label.getId();
					// The icon is looked up by the name releasedate_ plus the label id;
					// getIdentifier returns 0 when no such drawable exists, and 0 means no left
					// drawable.
					String drawableName = "releasedate_" + labelId;
					int labelImgId = getResources().getIdentifier(drawableName,
							"drawable", mContext.getPackageName());
					textView_1.setCompoundDrawablesWithIntrinsicBounds(labelImgId,
							0, 0, 0);
				}
				// 展示的文本内容
				TextView textView_2 = (TextView) mLayout2
						.findViewById(R.id.text_view_2);
				// Each detail view is made visible first and hidden again when its text is empty,
				// because an earlier member may have hidden it.
				textView_2.setVisibility(View.VISIBLE);
				String desc = dating.getDesc();
				if (!StringUtils.isEmpty(desc)) {
					textView_2.setText(desc);
				} else {
					textView_2.setVisibility(View.GONE);
				}

				TextView textView_3 = (TextView) mLayout2
						.findViewById(R.id.text_view_3);
				textView_3.setVisibility(View.VISIBLE);
				Spending spending = dating.getSpending();
				if (spending != null) {
					String text = spending.getText();
					if (!StringUtils.isEmpty(text)) {
						textView_3.setText(text);
					} else {
						textView_3.setVisibility(View.GONE);
					}
				}
				TextView textView_4 = (TextView) mLayout2
						.findViewById(R.id.text_view_4);
				textView_4.setVisibility(View.VISIBLE);
				String textDate = dating.getDate();
				if (!StringUtils.isEmpty(textDate)) {
					textView_4.setText(textDate);
				} else {
					textView_4.setVisibility(View.GONE);
				}

				TextView textView_5 = (TextView) mLayout2
						.findViewById(R.id.text_view_5);
				textView_5.setVisibility(View.VISIBLE);
				String textPlace = dating.getPlace();
				if (!StringUtils.isEmpty(textPlace)) {
					textView_5.setText(textPlace);
				} else {
					textView_5.setVisibility(View.GONE);
				}
				TagAutoGroup tagYYMember = (TagAutoGroup) findViewById(R.id.tag_yy_member);
				tagYYMember.removeAllViews();

				// 应约的会员头像
				List<String> yinyueMemberUrls = new ArrayList<String>();
				if (member.getDating()!=null) {
					yinyueMemberUrls = member.getDating()
							.getYyMemberUrls();
				}
				if (yinyueMemberUrls != null && yinyueMemberUrls.size() > 0) {
					tagYYMember.setVisibility(View.VISIBLE);
					// 添加已约XX个
					View rrYinyueCount = View.inflate(getApplicationContext(),
							R.layout.tag_item_count_layout, null);
					((TextView) rrYinyueCount.findViewById(R.id.tv_yuetacount))
					.setText(dating.getYinyueCount());
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgSize, imgSize);
					tagYYMember.addView(rrYinyueCount, params);
					for (int i = 0; i < yinyueMemberUrls.size(); i++) {
						ImageView imgUserIcon = (ImageView) View.inflate(
								getApplicationContext(),
								R.layout.tag_item_img_layout, null);
						setUserIcon(imgUserIcon, yinyueMemberUrls.get(i));
						tagYYMember.addView(imgUserIcon, params);
						if (i == 5) {
							break;
						}
					}
				}else{
					tagYYMember.setVisibility(View.GONE);
				}
				Button yinyueBtn = (Button) findViewById(R.id.yingyue_btn);
				findViewById(R.id.ll_yinyue).setVisibility(View.VISIBLE);
				yinyueBtn.setVisibility(View.VISIBLE);
				// isOver 2 shows the button as already responded and disables it; any other value
				// keeps it clickable, including 1, whose status tag reads [已结束].
				if (dating.getIsOver() == 2) {
					yinyueBtn.setText("已约");
					yinyueBtn
					.setBackgroundResource(R.drawable.invite_to_ta_yy_btn_bg_shape);
					yinyueBtn.setClickable(false);
				} else {
					yinyueBtn.setText("应约");
					yinyueBtn
					.setBackgroundResource(R.drawable.invite_to_ta_btn_bg_shape);
					yinyueBtn.setClickable(true);
					findViewById(R.id.yingyue_btn).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Remembers the dating owner and marks the invite as a
									// response, so a sendInvite success switches this button to
									// its disabled state.
									onClickUserBase = dating.getUserBase();
									isYingyueInvite = true;
									User user = YYApplication.getInstance()
											.getCurrentUser();
									// Same condition as interruptNoPayUser: gender value 1, or
									// isVipUser 0, isMonthly 0 and fewer than 20 beans. A non-VIP,
									// non-monthly user with gender 0 and 19 beans sends the invite
									// at once with empty text; with 20 beans the message dialog
									// opens.
									if (user != null
											&& (user.getGender() == 1
											|| (user.getIsVipUser() == 0 
											&& user.getIsMonthly() == 0 && user
											.getBeanCurrencyCount() < 20))) {
										sendMessage("", dating,
												4);
									} else {
										InviteToTaMessageDialog dialog = InviteToTaMessageDialog
												.newInstance(
														4,
														dating);
										dialog.setMessageListener(MemberSpaceActivity.this);
										dialog.show(getSupportFragmentManager());
									}
								}
							});
				}
				// A dating exists, so the no-published hint is hidden.
				findViewById(R.id.member_space_no_my_published_bootom)
				.setVisibility(View.GONE);

			} else {
				mLayout2.setVisibility(View.GONE);
				findViewById(R.id.hint_view_2).setVisibility(View.VISIBLE); // 标签处
				findViewById(R.id.member_space_no_my_published_bootom)
				.setVisibility(View.VISIBLE);
				findViewById(R.id.more_view).setVisibility(View.GONE);
				findViewById(R.id.ll_yinyue).setVisibility(View.GONE);
				findViewById(R.id.yingyue_btn).setVisibility(View.GONE);
				findViewById(R.id.tag_yy_member).setVisibility(View.GONE);
			}
			// 查看TA的所有约会
			findViewById(R.id.more_view).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(mContext,
									TaDatingListActivity.class).putExtra(
											"object", member));
						}
					});
			AlarmReceiver.refreshLoopMsg();
		}
	}

	/**
	 * Shows the placeholder at once and tags the view with its URL; an empty URL keeps the
	 * placeholder. Loading is limited to imgSize on both sides, and the placeholder also serves as
	 * the error image.
	 */
	private void setUserIcon(ImageView imgUserIcon, String imgUrl) {
		imgUserIcon.setImageBitmap(defaultBitmap);
		imgUserIcon.setTag(imgUrl);
		if (!StringUtils.isEmpty(imgUrl)) {
			YYApplication
			.getInstance()
			.getImageLoader()
			.get(imgUrl,
					VolleyUtil.getImageListener(
							imgUserIcon,
							defaultBitmap, defaultBitmap),
							imgSize, imgSize, true);
			if (LogUtils.DEBUG) {
				LogUtils.e("imgUserIcon" + imgUserIcon.getWidth());
			}
		}
	}

	/**
	 * Splits data on a literal '|' (escaped because split takes a regex), one tag per piece, so
	 * "a|b|c" gives three tags. The tag background depends on which container is passed, and
	 * containers not listed keep the layout's own background. Null or empty data hides the
	 * container.
	 */
	private void showMebItem(TagAutoGroup tagView,
			RelativeLayout rrContainer, String data) {
		tagView.removeAllViews();

		if (!TextUtils.isEmpty(data)) {
			rrContainer.setVisibility(View.VISIBLE);
			String[] tags = data
					.split("\\|");
			for (int i = 0; i < tags.length; i++) {
				TextView textView = (TextView) View.inflate(
						getApplicationContext(), R.layout.tag_item_layout,
						null);
				textView.setText(tags[i]);
				if (rrContainer.getId() == R.id.rr_medesc) {
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_desc);
				} else if (rrContainer.getId() == R.id.rr_imp_state) {
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_desc);
				} else if (rrContainer.getId() == R.id.rr_yhyx) {
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_relation_state);
				} else if (rrContainer.getId() == R.id.rr_want_yue
						|| rrContainer.getId() == R.id.rr_not_want_yue) {
					textView.setBackgroundResource(R.drawable.tag_item_bg_shape_relation_yue);
				}

				tagView.addView(textView);
			}
		} else {
			// 如果没有数据需要隐藏layout
			rrContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the cache while it still holds users; otherwise fetches a page, whose success handler
	 * calls doNext.
	 */
	public void doNextOrGetNew() {
		if (nextUserArray != null && nextUserArray.size() > 0) {
			doNext();
		} else {
			getNextUserArrayListData();
		}
	}

	/**
	 * Takes and removes the first cached user, shows it at once with the cached data, then
	 * requests its full info with second argument 1; that response replaces member and redraws.
	 * Null entries are skipped recursively, and if only nulls remain, nothing is shown or fetched.
	 */
	private void doNext() {
		if (nextUserArray != null && nextUserArray.size() > 0) {
			User user = nextUserArray.get(0);
			nextUserArray.remove(0);
			if (user != null) {
				// The new member has no position in the caller's list.
				itemPosition = -1;
				member = user;
				RequestApiData.getInstance().userInfo(
						new UserInfoRequest(user.getId(), 1, from),
						UserInfoResponse.class, this);
				setData();
			} else if (nextUserArray.size() > 0) {
				doNext();
			}
		}
	}

	/**
	 * Pager over the member's album; setData hands it the list and calls notifyDataSetChanged.
	 */
	class ViewPageAdapter extends PagerAdapter {

		private List<Image> list;

		public void setList(List<Image> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as the key object.
			return view.equals(obj);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getItemPosition(Object arg0) {
			// POSITION_NONE makes ViewPager destroy and rebuild every page on
			// notifyDataSetChanged, so a new member's album replaces the old pages.
			return POSITION_NONE;
		}

		/**
		 * Returns null past the end or when no list is set; instantiateItem then adds the page
		 * without loading an image.
		 */
		public Image getItem(int position) {
			return list != null && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(YYApplication.getInstance()
					.getApplicationContext(), R.layout.member_space_img_layout,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.image_view);
			ProgressBar mProgressBar = (ProgressBar) view
					.findViewById(R.id.image_progress);
			Image image = getItem(position);
			if (imageView != null && image != null) {

				// 350dp in pixels; on a display with density 2 this is 700.
				int imageHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 350, YYApplication
						.getInstance().getResources()
						.getDisplayMetrics());
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
						.getLayoutParams();
				if (params == null) {
					params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
				} else {
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = imageHeight;
				}
				// The width passed on is MATCH_PARENT (-1), not a pixel width.
				imageView.setOnClickListener(new ImageViewOnclick(position,
						params.width, params.height, list));
				String thumbnailUrl = image.getImageUrl();
				// The view is not laid out yet, so getWidth and getHeight return 0, which Volley's
				// ImageLoader treats as no size limit.
				YYApplication
				.getInstance()
				.getImageLoader()
				.get(thumbnailUrl,
						new ViewPageImageListener(thumbnailUrl,
								imageView, mProgressBar),
								imageView.getWidth(), imageView.getHeight());
			}
			((ViewPager) container).addView(view);
			return view;
		}

	}

	/**
	 * 从网络中获取图片
	 * 
	 */
	class ViewPageImageListener implements ImageLoader.ImageListener {
		private String requestUrl;
		private ImageView imageView;
		private ProgressBar mProgressBar;

		/**
		 * Keeps the requested URL so that a response for a different request can be recognised and
		 * ignored.
		 */
		public ViewPageImageListener(String requestUrl, ImageView imageView,
				ProgressBar mProgressBar) {
			this.requestUrl = requestUrl;
			this.imageView = imageView;
			this.mProgressBar = mProgressBar;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors are only printed, and the progress bar is left as it was.
			if (error != null) {
				error.printStackTrace();
			}

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Volley calls this once immediately, with a null bitmap when the image is not cached,
			// and again when it loads; the progress bar shows each time and hides only when a
			// bitmap for the same URL arrives.
			mProgressBar.setVisibility(View.VISIBLE);
			if (response != null
					&& !StringUtils.isEmpty(requestUrl)) {
				if (!StringUtils.isEmpty(requestUrl)
						&& requestUrl.equals(response.getRequestUrl())
						&& response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
					mProgressBar.setVisibility(View.GONE);
				} else {
					imageView.setImageBitmap(null);
				}
			} else {
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * 点击 跳转并传递 当前图片的位置
	 */
	class ImageViewOnclick implements View.OnClickListener {

		private List<Image> list;
		/**
		 * Page index and the page size set in instantiateItem, passed on to the preview screen.
		 */
		private int width, height, position;

		public ImageViewOnclick(int position, int width, int height,
				List<Image> list) {
			this.width = width;
			this.height = height;
			this.list = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			UmsAgent.onCBtn(mContext, "userImageClick");
			// Opens the preview only while a member is loaded, passing the album, the tapped page,
			// the page size and the caller-list position.
			if (member != null) {
				Intent intent = new Intent(MemberSpaceActivity.this,
						ImagePreviewActivity.class);
				intent.putExtra("extra_open_anim_in",
						R.anim.zoom_enter);
				intent.putExtra("extra_close_anim_out",
						R.anim.zoom_exit);
				intent.putExtra("position", itemPosition);
				intent.putExtra("imagePosition", position);
				intent.putExtra("imageWidth", width);
				intent.putExtra("imageHeight", height);
				intent.putExtra("showSayHello", isShowSayHiBtn);
				intent.putExtra("listImage", (ArrayList<Image>) list);
				intent.putExtra("member", member);
				// The source is forwarded only for tonightChatterList.
				if ("tonightChatterList".equals(keyFrom)) {
					intent.putExtra("from", "tonightChatterList");
				}
				startActivity(intent);
			}

		}
	}

	/**
	 * Toggles follow: isFollow 1 sends the unfollow request (canFollow), any other value sends
	 * follow; the flag changes only when onSuccess sees isSucceed 1.
	 */
	public void setAttentionRequest() {
		if (member != null) {

			if (member.getIsFollow() == 1) {
				UmsAgent.onCBtn(mContext, "unAttentionOppositeSideClick");
				RequestApiData.getInstance().canFollow(
						new CanFollowRequest(member.getId()),
						CanFollowResponse.class, this);
			} else {
				UmsAgent.onCBtn(mContext, "attentionOppositeSideClick");
				RequestApiData.getInstance().follow(
						new FollowRequest(member.getId()),
						FollowResponse.class, this);
			}

		}
	}

	/**
	 * Asks for confirmation first: an already blocked member gets the unblock dialog and request,
	 * any other member the block dialog. member is checked again inside each OK handler, because
	 * releaseResource may have cleared it by then.
	 */
	public void getDragBlackList() {
		if (member != null && member.getIsBlackList() == 1) {
			UmsAgent.onCBtn(mContext, "unDragBlackBtnClick");
			String title = getString(R.string.str_pull_black_cancel_dialog_title);
			String message = getString(R.string.str_pull_black_cancel_dialog_message);
			String sure = getString(R.string.str_pull_black_cancel_dilaog_suer);
			DialogFragment dialogFragment = CommonDiaLog.newInstance(
					2, new String[] {
							title, message, sure }, new CommonDiaLog.DialogListener() {
								@Override
								public void onClickOk() {
									if (member != null) {
										RequestApiData
										.getInstance()
										.cancelBlackList(
												new CancelBlackListRequest(
														member.getId()),
														CancelBlackListResponse.class,
														MemberSpaceActivity.this);
									}
								}

								@Override
								public void onClickCancel() {
								}
							});
			dialogFragment.show(getSupportFragmentManager(), "dialog");
		} else {
			UmsAgent.onCBtn(mContext, "dragBlackBtnClick");
			String title = getString(R.string.str_pull_black_dialog_title);
			String message = getString(R.string.str_pull_black_dialog_message);
			String sure = getString(R.string.str_pull_black_dilaog_suer);
			DialogFragment dialogFragment = CommonDiaLog.newInstance(
					2, new String[] {
							title, message, sure }, new CommonDiaLog.DialogListener() {
								@Override
								public void onClickOk() {
									if (member != null) {
										RequestApiData
										.getInstance()
										.dragBlackList(
												new DragBlackListRequest(
														member.getId()),
														DragBlackListResponse.class,
														MemberSpaceActivity.this);
									}
								}
								@Override
								public void onClickCancel() {
								}
							});
			dialogFragment.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Returns the member currently shown, which may differ from the one passed in after next.
	 */
	@Override
	public void onBackPressed() {
		// The member shown now, possibly one reached through next, is sent back under the same
		// "userBase" key the caller used.
		Intent intent = new Intent();
		intent.putExtra("userBase", member);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * INVISIBLE keeps the bottom bar's space, unlike the GONE used for tonightChatterList. The
	 * text instead opens the purchase page URL from the config, and does nothing if the config or
	 * its pay settings are missing.
	 */
	private void showAskContact() {
		findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
		findViewById(R.id.line_1).setVisibility(View.INVISIBLE);
		TextView replyAskContactTv = (TextView) findViewById(R.id.reply_ask_contact_tv);
		replyAskContactTv.setVisibility(View.VISIBLE);
		replyAskContactTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmsAgent.onCBtn(mContext, "memberSpaceReplyIntroduce");
				GetConfigInfoResponse configInfoResponse = YYApplication
						.getInstance().getConfigInfo();
				if (configInfoResponse != null) {
					PayUrlCfg cfg = configInfoResponse.getPayUrlCfg();
					if (cfg != null) {
						showWebViewActivity(cfg.getSimpleInfoUrl(), "购买服务");
					}
				}
			}
		});
	}

	/**
	 * 
	 * 离开Activity之前保存其中变量
	 * 
	 * @param outState
	 *            Bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same "userBase" key as the intent extra, and onCreate prefers the saved
		// value.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putSerializable("userBase", member);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only a User is accepted; a plain UserBase leaves member unchanged. onCreate also calls
		// this directly.
		if (savedInstanceState != null) {
			Serializable object = savedInstanceState
					.getSerializable("userBase");
			if (object instanceof User) {
				member = (User) object;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels all of this activity's pending requests before the rest of teardown.
		RequestApiData.getInstance().cancelAllTask(this);
		super.onDestroy();
		EventBusHelper.getDefault().unregister(this);
		// Swaps in an empty layout before the references are dropped.
		this.setContentView(R.layout.view_null);
		releaseResource();
	}

	/**
	 * Clears the member references and the cached next users, then recycles the bitmap cache
	 * through BitmapTool.
	 */
	private void releaseResource() {
		user = null;
		member = null;
		if (nextUserArray != null) {
			nextUserArray.clear();
			nextUserArray = null;
		}
		BitmapTool.recycleBitmapCache();
	}

	// 举报
	public void getReport(final int reportId, final String messageReport) {
		// Sends a report on the shown member with the chosen reason id and text, and success opens
		// ReportPromptDialog in onSuccess; nothing is sent before a member is loaded.
		if (member != null) {
			RequestApiData.getInstance().report(
					new ReportRequest(member.getId(), reportId, messageReport),
					ReportResponse.class, this);
		}
	}

	@Override
	protected boolean canShowHeadMenu() {
		// The header menu is hidden when the page was opened from message chat or msgQA.
		return !"msgQA".equals(keyFrom) && !"messageChat".equals(keyFrom);
	}

	/**
	 * Called when InviteToTaDialog closes. Type 1 opens the message dialog in mode 4 for the
	 * dating, type 2 in mode 5, and type 3 leads to publishing a new dating; any other type
	 * reopens a type 3 invite dialog.
	 */
	@Override
	public void dismiss(final int type, Dating dating) {
		User user = YYApplication.getInstance().getCurrentUser();
		InviteToTaMessageDialog dialog = null;
		if (type == 1) {
			dialog = InviteToTaMessageDialog.newInstance(
					4, dating);
			dialog.show(getSupportFragmentManager());
		} else if (type == 2) {
			dialog = InviteToTaMessageDialog
					.newInstance(
							5,
							dating);
			dialog.show(getSupportFragmentManager());
		} else if (type == 3) {
			if (member != null) {
				List<Label> labels = member.getListLabel();
				if (labels != null && labels.size() > 0) {

					// One label is picked at random: with three labels, nextInt(3) returns 0, 1 or
					// 2. Label id "5" goes to the movie list and any other to the theme detail
					// screen, both with from "2".
					int selectedLabelIndex=0;
					if (labels.size()==1) {
						selectedLabelIndex=0;
					}else{
						Random random = new Random();
						selectedLabelIndex = random.nextInt(labels.size());
					}
					Label info = labels.get(selectedLabelIndex);
					if ("5".equals(info.getId())) {
						startActivity(new Intent(mContext,YuehuiMovieListActivity.class).putExtra("object", info).putExtra("from", "2"));
					}else{
						startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class).putExtra("object", info).putExtra("from", "2"));
					}
					
				} else {
					// Without labels, the user first picks a dating type.
					startActivity(new Intent(mContext,ChoosePublishDatingTypeActivity.class).putExtra("from", "2"));
				}
			}
		} else {
			// Target of the fallback dialog: the dating's owner, else the last clicked owner, else
			// the current user.
			if (dating != null) {
				onClickUserBase = dating.getUserBase();
			}
			if (onClickUserBase == null) {
				onClickUserBase = user;
			}
			InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(
					3, null,
					onClickUserBase);
			dialog2.setDismissClickListener(this);
			dialog2.show(getSupportFragmentManager());
		}
		// Only the dialogs from types 1 and 2 get the message listener, so their send button
		// reaches sendMessage.
		if (dialog != null) {
			dialog.setMessageListener(this);
		}
	}

	@Override
	public void sendMessage(String text, Object mObject, int type) {
		if (mObject == null) {
			RequestApiData.getInstance().sayHello(
					new SayHelloRequest(member.getId(), 3),
					SayHelloResponse.class, MemberSpaceActivity.this);
		} else {
			String uid = member.getId();
			RequestApiData.getInstance().sendInvite(
					new SendInviteRequest(uid, "" + ((Dating) mObject).getId(),
							text), SendInviteResponse.class, this);
		}
	}

	@Override
	public void onComplete(ArrayList<UserBase> arr, String datingId) {
		ArrayList<String> listId = new ArrayList<String>();
		if (arr != null && arr.size() > 0) {
			for (UserBase user : arr) {
				listId.add(user.getId());
			}
		}
		RequestApiData.getInstance().batchInvite(
				new BatchInviteRequest(listId, datingId),
				BatchInviteResponse.class, this);
	}

	/**
	 * Opens the crop dialog, and for a non-empty path opens the file and uploads it with type 1
	 * and its extension. A missing file is only printed, and nothing is sent.
	 */
	private void uploadImage() {
		showInsertCropHeadImageDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {
			@Override
			public void onAddImageFinish(String imagePath, Bitmap bitmap) {
				if (!StringUtils.isEmpty(imagePath)) {
					String imageSuffix = FileUtils.getFileExtName(imagePath);
					InputStream is;
					try {
						is = new FileInputStream(new File(imagePath));
						RequestApiData.getInstance().uploadImg(
								new UploadImgRequest(1, is, imageSuffix),
								UploadImgResponse.class, MemberSpaceActivity.this);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name. The batch
	 * dialog opens only for events flagged for this screen that carry users and a label, and its
	 * completion calls onComplete.
	 */
	public void onEventMainThread(AKeySendInvitationDialogEvent event) {
		if (AKeySendInvitationDialog.FROM_MEMBERSPACE.equals(event.getFlag()) && event.getListUsers() != null
				&& !event.getListUsers().isEmpty() && event.getLabel() != null) {
			AKeySendInvitationDialog dialog = AKeySendInvitationDialog.newInstance(event.getFlag(),
					event.getListUsers(), event.getDatingId(), event.getLabel());
			dialog.setOnCompleteListener(this);
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Returns true after sending directly for users with gender value 1, or with isVipUser 0,
	 * isMonthly 0 and fewer than 20 beans. Types 1 and 2 send an invite with empty text for the
	 * given dating, type 3 sends a hello of type 3, and other types send nothing but still return
	 * true.
	 */
	private boolean interruptNoPayUser(int type, Dating mDating) {
		User user = YYApplication.getInstance().getCurrentUser();
		if (user != null
				&& (user.getGender() == 1 || (user.getIsVipUser() == 0
				&& user.getIsMonthly() == 0 && user
				.getBeanCurrencyCount() < 20))) {
			switch (type) {
			case 1:
				sendMessage("", mDating, 4);
				break;
			case 2:
				sendMessage("", mDating, 4);
				break;
			case 3:
				RequestApiData.getInstance().sayHello(
						new SayHelloRequest(member.getId(), 3),
						SayHelloResponse.class, this);
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}

}
