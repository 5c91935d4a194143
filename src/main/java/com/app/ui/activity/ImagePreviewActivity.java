/*
 * Shows a swipeable full-screen preview of the photos passed in the intent, opening at a given
 * index. When the viewed member is the signed-in user it shows delete and set-as-avatar buttons;
 * otherwise an invite button starts a request whose reply opens a chain of invite dialogs. Each
 * page first shows a cached thumbnail or a placeholder, then loads the full image from the network
 * or a local file. Request results come back through onResponeStart, onSuccess and onFailure,
 * which branch on the API path. onCreate registers with the event bus; onDestroy unregisters,
 * cancels pending work and reports any deletion.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.ChangeInfoEvent;
import com.app.event.SayHelloEvent;
import com.app.event.UploadUserImageEvent;
import com.app.model.Dating;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.ReplyCfg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.BatchInviteRequest;
import com.app.model.request.DeleteImgRequest;
import com.app.model.request.InviteToTaRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.request.SetHeadImgRequest;
import com.app.model.response.BatchInviteResponse;
import com.app.model.response.DeleteImgResponse;
import com.app.model.response.InviteToTaResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.model.response.SetHeadImgResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.BitmapTool;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.app.widget.GalleryViewPager;
import com.app.widget.dialog.AKeySendInvitationDialog;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.app.widget.dialog.VoiceRecordingDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.BasePreferences;
import com.yy.core.AsyncTask;
import com.yy.util.LogUtils;
import com.yy.util.image.ImageUtil;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 大图预览
 */

public class ImagePreviewActivity extends YYBaseActivity implements
		NewHttpResponeCallBack,InviteToTaDialog.DismissClickListener, InviteToTaMessageDialog.SendMessageListener, AKeySendInvitationDialog.OnCompleteListener {
	/**
	 * Tag passed with every full-size image load so onDestroy can cancel this screen's loads as a
	 * group.
	 */
	private static final String LOAD_IMG_TAG = "ImagePreviewActivity";
	private GalleryViewPager mPager;
	private PicPageAdapter adapter;
	private int currentImagePosition = 0;//默认显示第几个图片
	/**
	 * Size of the thumbnail as shown on the calling screen; it is part of the cache lookup and
	 * becomes the page's minimum size.
	 */
	private int thumbnailImageWidth =0;
	private int thumbnailImageHeight =0;
	private int roundRadius =0 ;//圆角半径
	/**
	 * Starts from dimension resources, but each page's onPostExecute recomputes it from the screen
	 * width; the image listener reads the shared value.
	 */
	private int defaultWidth;
	private int defaultHeight;
	private List<Image> listImage = new ArrayList<Image>();
	private TextView title;
	private User member;
	private TextView setUserImg;
	private TextView sayHelloView;
	/**
	 * Set after a successful delete so onDestroy can post a change event once, when the screen
	 * closes.
	 */
	private boolean isDeleteImage =false;
	private Handler mHandler =null;
	private Runnable mRunnable = null;
	/**
	 * Member that the fallback branch of dismiss reopens the invite dialog for; it keeps its value
	 * between calls.
	 */
	private UserBase onClickUserBase;

	/**
	 * X position of the last touch-down, used to tell a tap from a swipe.
	 */
	private int downX = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_space_image_prview_layout);
		// Needed for onEventMainThread to receive events; the matching unregister is in onDestroy.
		EventBusHelper.getDefault().register(this);
		onRestoreInstanceState(savedInstanceState);
		title = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The caller tag decides which end of the list may hold a placeholder entry, and whether
		// the invite button is hidden.
		String from = getIntent().getStringExtra("from");

		List<Image> images = (List<Image>) getIntent().getSerializableExtra("listImage");
		if(images != null){
			// The images are copied into this activity's own list, which later deletions shrink in
			// place.
			listImage.addAll(images);
		}
		// This index is not range-checked here; each later read guards it with a size check.
		currentImagePosition = getIntent().getIntExtra("imagePosition",0);
		member = (User) getIntent().getSerializableExtra("member");
		thumbnailImageWidth = getIntent().getIntExtra("imageWidth", 0);
		thumbnailImageHeight = getIntent().getIntExtra("imageHeight",0);
		roundRadius = getIntent().getIntExtra("roundAdius",0);
		boolean isShowSayhello = getIntent().getBooleanExtra("showSayHello", true);
		defaultWidth = (int) this.getResources().getDimension(R.dimen.image_preview_big_img_width);
		defaultHeight = (int) this.getResources().getDimension(R.dimen.image_preview_big_img_height);



		sayHelloView =  (TextView) findViewById(R.id.say_hello_anim_view);

		// 约会列表页面不显示打招呼
		if ("tonightChatterList".equals(from)) {
			sayHelloView.setVisibility(View.GONE);
		}
		if(!isShowSayhello){
			sayHelloView.setVisibility(View.GONE);
		}
		// The intent must carry a member. isMe returns false when nobody is signed in, so the
		// management buttons appear only for the signed-in user's own photos.
		if(isMe(member.getId())){
			sayHelloView.setVisibility(View.GONE);
			findViewById(R.id.my_imge_manage_layout).setVisibility(View.VISIBLE);
		}

		sayHelloView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// The pressed background is set before the invite request is sent, and it is never
				// reset in this class.
				tv.setBackground(getResources().getDrawable(R.drawable.button_bj_pre));
				// 邀约对方
				RequestApiData.getInstance().inviteToTa(new InviteToTaRequest(member.getId()), InviteToTaResponse.class, ImagePreviewActivity.this);

			}
		});
		mPager = (GalleryViewPager) findViewById(R.id.pager);
		if(listImage!= null){
			int size = listImage.size();
			if(size> 0){
				Image imageTemp ;
				// Drops one placeholder entry whose thumbnail URL is "empty". For "mySpace" it is
				// looked for at the start of the list, otherwise at the end; the other end is not
				// checked.
				if("mySpace".equals(from)){
					imageTemp = listImage.get(0);
				}else{
					imageTemp = listImage.get(size-1);
				}
				if("empty".equals(imageTemp.getThumbnailUrl())){
					listImage.remove(imageTemp);
				}
			}
		}
		adapter = new PicPageAdapter();
		mPager.setAdapter(adapter);

		// The listener is attached after the start page is selected, so the title and button state
		// for that page are set by hand below.
		mPager.setCurrentItem(currentImagePosition);
		mPager.setOnPageChangeListener(new PicPageChangeListener());
		TextView deleteImage =  (TextView) findViewById(R.id.btn_delete_image);
		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Reads the page again at click time because the user may have swiped since the
				// last value was stored.
				currentImagePosition = mPager.getCurrentItem();
				if(listImage!=null && listImage.size()>currentImagePosition){
					Image image = listImage.get(currentImagePosition);
					if(image !=null ){
						RequestApiData.getInstance().deleteImg(new DeleteImgRequest(image.getId()), DeleteImgResponse.class,ImagePreviewActivity.this);
					}

				}
			}
		});

		setUserImg =  (TextView) findViewById(R.id.btn_set_user_image);


		if(listImage!=null && listImage.size()>currentImagePosition){
			Image image = listImage.get(currentImagePosition);
			// Example: starting index 0 with 5 images gives the title "1/5".
			title.setText((currentImagePosition + 1)+"/"+adapter.getCount());
			setHead(image);
		}

		setUserImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				currentImagePosition = mPager.getCurrentItem();
				if(listImage!=null && listImage.size()>currentImagePosition){
					Image image = listImage.get(currentImagePosition);
					if(image !=null ){
						int state = image.getIsMain();
						// These states match setHead, which already disables the button for them;
						// the toasts cover clicks that still get through.
						if (state == 3) {
							Tools.showToast("已设置头像");
						} else if (state == 9) {
							Tools.showToast("不允许设置头像");
						} else if (state == 10) {
							Tools.showToast("审核中");
						} else {
							RequestApiData.getInstance().setHeadImg(new SetHeadImgRequest(image.getId()), SetHeadImgResponse.class,ImagePreviewActivity.this);
						}
					}
				}
			}
		});


		// 轻点（几乎无横向移动）时关闭预览
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = x;
						break;
					case MotionEvent.ACTION_UP:
						int dx = x - downX;
						// A release within 8 pixels of the press, measured across, counts as a tap
						// and closes the preview. A larger move is a swipe and only updates the
						// stored position.
						if(Math.abs(dx) < 8) {
							finish();
						}else{
							downX = x;
						}
						break;
					default:
						break;
				}
				// Returning false leaves the event to the pager, so swiping keeps working.
				return false;
			}
		});

		if (YYApplication.getInstance().getCurrentUser() != null){
			User user = YYApplication.getInstance().getCurrentUser();
			// Applies when the viewer has gender 1 and is looking at someone else's photos. The
			// recording dialog appears only if the reply config has no voice URL and its
			// photo-voice flag is 1.
			if (!member.getId().equals(user.getId()) && user.getGender() == 1){//男生去看别人空间时候
				ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
				if(mReplyCfg != null && TextUtils.isEmpty(mReplyCfg.getVoiceUrl()) && mReplyCfg.getPhotoVoice() == 1) {
					VoiceRecordingDialog dialog = VoiceRecordingDialog.newInstance("otherSpaceImage");
					dialog.show(getSupportFragmentManager(), "dialog");
				}
			}
		}

	}


	/**
	 * Builds one page per entry of listImage, reading the list directly, so changes to it show
	 * after notifyDataSetChanged.
	 */
	public class PicPageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			return (listImage != null) ? listImage.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page on a data
			// change, which lets a deletion shift the remaining photos into place.
			return POSITION_NONE;
		}

		/**
		 * Returns null for an index at or past the end instead of throwing.
		 */
		public Image getItem(int position) {
			return (listImage != null && position < listImage.size()) ? listImage
					.get(position) : null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext, R.layout.image_item, null);
			final ImageView imageView  = (ImageView) view.findViewById(R.id.image_view);

			final Image image = getItem(position);
			if (imageView != null && image != null) {
				final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
						.getLayoutParams();

				// Looks up the thumbnail in the album cache off the UI thread. A rounded-corner
				// variant is asked for when a radius was passed in.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {

						String thumbnailUrl= image.getThumbnailUrl();
						Bitmap thumbnailBitmap = null;

						if(roundRadius>0){
							thumbnailBitmap = YYApplication.getInstance().getPhotoAlbumImgLoader().getBitmapFromCache(thumbnailUrl,thumbnailImageWidth,thumbnailImageHeight,roundRadius);
						}else{
							thumbnailBitmap = YYApplication.getInstance().getPhotoAlbumImgLoader().getBitmapFromCache(thumbnailUrl,thumbnailImageWidth,thumbnailImageHeight);
						}
						if(LogUtils.DEBUG){
							LogUtils.e("缓存中是否有该图片：" + thumbnailBitmap  + ", thumbnailImageWidth " + thumbnailImageWidth + ", thumbnailImageHeight " + thumbnailImageHeight);
						}
						return thumbnailBitmap;
					}



					// Runs on the UI thread. It shows the thumbnail, or a placeholder if the cache
					// has none; that bitmap also serves as the default and error image for the
					// full-size load.
					@Override protected void onPostExecute(Bitmap bitmap) {
						Bitmap defaultBitmap=null;
						if(bitmap!=null){

							defaultBitmap = bitmap;
							imageView.setImageBitmap(bitmap);
							if(params!=null){
								imageView.setMinimumHeight(thumbnailImageHeight);
								imageView.setMinimumWidth(thumbnailImageWidth);
							}
						}else{
							defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.download_image_bg_0);
							imageView.setImageBitmap(defaultBitmap);
							if(params!=null){
								imageView.setMinimumHeight(thumbnailImageHeight);
								imageView.setMinimumWidth(thumbnailImageWidth);
							}
						}

						// Sizes the full image at 9:11 from the screen width minus padding on both
						// sides. Example: width 1080 and padding 30 per side give 1020; 1020/9 is
						// 113, so the size is 1017 x 1243. The integer division rounds the width
						// down to a multiple of 9.
						int screenWidth = BasePreferences.getInstance().getScreenWidth();
						float padding = getResources().getDimension(R.dimen.image_preview_left_right_padding) * 2;
						int imageViewWidth = (int) (screenWidth - padding);
						if(LogUtils.DEBUG){
							LogUtils.e("screenWidth === " + screenWidth + ", padding " + padding+imageViewWidth);
						}
						// If the padding uses up the whole width, the values set earlier are kept.
						if(imageViewWidth>0){
							defaultWidth = (imageViewWidth / 9) * 9;
							defaultHeight = (imageViewWidth /9) * 11;
						}
						if(LogUtils.DEBUG){
							LogUtils.e("imageViewWidth === " + imageView.getWidth() + "defaultWidth ==== " + defaultWidth
									+ ", defaultHeight ==== " + defaultHeight);
						}

						final String url = image.getImageUrl();
						// The tag holds the URL being loaded, so the listener can ignore a
						// response meant for another image.
						imageView.setTag(url);
						if(!StringUtils.isEmpty(url)){
							if (url.startsWith("http://")) {
								YYApplication.getInstance().getPhotoAlbumImgLoader()
										.get(url,
												LOAD_IMG_TAG,
												getImageListener(imageView, defaultBitmap, defaultBitmap),
												defaultWidth, defaultHeight);
							}else{
								// If decoding fails, the exception is only printed and the page
								// keeps its thumbnail or placeholder.
								try {
									Bitmap b	 = ImageUtil.getBitmapFromFile(
											url, defaultWidth,defaultHeight);
									imageView.setImageBitmap(b);
									try {
										FrameLayout viewParent = (FrameLayout) imageView.getParent();
										viewParent.findViewById(R.id.image_progress).setVisibility(View.GONE);
									}catch (Exception e){
										e.printStackTrace();
									}

								}catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					}
				}.execute();
			}
			((ViewPager) container).addView(view);
			// The inflated view is itself the page key that isViewFromObject compares against.
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	private class PicPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The title is shown 1-based; for example, position 2 of 4 gives "3/4".
			title.setText((position + 1)+"/"+adapter.getCount());
			Image image = adapter.getItem(position);
			if(image !=null)
				setHead(image);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * True only for a non-empty URL that does not end in one of the three default avatar file
	 * names.
	 */
	public  static boolean hasPortrait(final String portraitUrl) {
		return !StringUtils.isEmpty(portraitUrl) && !portraitUrl.endsWith("girl122.png") && !portraitUrl.endsWith("man122.png") && !portraitUrl.endsWith("head_cir.png");
	}

	@Override
	public void onComplete(ArrayList<UserBase> arr, String datingId) {
		// Gathers the picked users' ids. A null or empty list still sends a batch request, with an
		// empty id list.
		ArrayList<String> listId = new ArrayList<String>();
		if (arr != null && arr.size() > 0) {
			for (UserBase user : arr) {
				listId.add(user.getId());
			}
		}
		BatchInviteRequest batchRequest = new BatchInviteRequest(listId, datingId);
		RequestApiData.getInstance().batchInvite(batchRequest, BatchInviteResponse.class, this);
	}


	private void setHead(Image image){
		if(image == null) return;
		// States 9, 3 and 10 disable the button and give it the normal background. Every other
		// state enables it with the pressed background.
		int state = image.getIsMain();
		if (state == 9){//审核未通过
			setUserImg.setBackgroundResource(R.drawable.button_bj_nor);
			setUserImg.setEnabled(false);

		} else  if (state ==3){
			setUserImg.setEnabled(false);
			setUserImg.setBackgroundResource(R.drawable.button_bj_nor);
		}else if(state ==10){// 审核中
			setUserImg.setEnabled(false);
			setUserImg.setBackgroundResource(R.drawable.button_bj_nor);
		}else{
			setUserImg.setEnabled(true);
			setUserImg.setBackgroundResource(R.drawable.button_bj_pre);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}


	/**
	 * 判断是否是自己
	 * @param memberId
	 * @return
	 */
	private boolean isMe(String memberId){
		// Gives false when no user is signed in. memberId must not be null.
		YYApplication application = YYApplication.getInstance();
		User currentMember = application.getCurrentUser();
		if(currentMember!=null){
			if(memberId.equals(currentMember.getId())){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Removes any pending runnable before the handler is dropped, so it cannot run after the
		// activity is gone.
		if (mHandler != null) {
			if (mRunnable != null) {
				mHandler.removeCallbacks(mRunnable);
				mRunnable = null;
			}
			mHandler = null;
		}
		super.onDestroy();
		// Sends one change event so other screens reload after photos were deleted here, then
		// clears the flag.
		if (isDeleteImage) {
			EventBusHelper.getDefault().post(new ChangeInfoEvent(true));
			isDeleteImage = false;
		}
		// Cancels every request made through RequestApiData and this screen's image loads, so no
		// callback reaches views that are being cleared below.
		RequestApiData.getInstance().cancelAllTask();
		YYApplication.getInstance().getPhotoAlbumImgLoader().cancelAlbumImgLoader(LOAD_IMG_TAG);
		// Swaps in an empty layout before dropping the view references.
		setContentView(R.layout.view_null);
		if (mPager !=null) {
			mPager.removeAllViews();
			mPager = null;
		}

		adapter = null;
		title = null;
		member = null;
		setUserImg = null;
		sayHelloView = null;
		EventBusHelper.getDefault().unregister(this);
	}


	/**
	 * Makes a Volley listener for one page. The default bitmap is shown if the response has no
	 * bitmap; the error bitmap is shown on failure.
	 */
	public ImageLoader.ImageListener getImageListener(final View view, final Bitmap defaultImage,final Bitmap errorImage) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage!=null) {
					setImage(view, errorImage);
				}

				// The progress view is found through the image's FrameLayout parent. Any failure
				// there is only printed.
				try {
					FrameLayout viewParent = (FrameLayout) view.getParent();
					viewParent.findViewById(R.id.image_progress).setVisibility(View.GONE);
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					// The bitmap is passed to BitmapTool.addBitmapCache before it is shown.
					BitmapTool.addBitmapCache(bitmap);
					String imageUrlTag = (String) view.getTag();
					if(!StringUtils.isEmpty(imageUrlTag)){
						// A tag with a different URL means this view now shows another image, so
						// the stale bitmap is not set. A view with no tag always takes it.
						if (VolleyUtil.isEquals(imageUrlTag,response.getRequestUrl())) {
							setImage(view, bitmap);
						}
					}else{
						setImage(view,bitmap);
					}
					try {
						FrameLayout viewParent = (FrameLayout) view.getParent();
						viewParent.findViewById(R.id.image_progress).setVisibility(View.GONE);
					}catch (Exception e){
						e.printStackTrace();
					}
					// After the full image arrives, the minimum size becomes the computed preview
					// size instead of the thumbnail size.
					view.setMinimumHeight(defaultHeight);
					view.setMinimumWidth(defaultWidth);
				} else if (defaultImage !=null) {
					setImage(view, defaultImage);
				}
			}

			// ImageViews get the bitmap as their content; any other view gets it as its
			// background.
			private void setImage(View view, Bitmap bmp) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bmp);
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(bmp));
				}
			}
		};
	}


	@Override
	public void onResponeStart(String apiName) {
		// Greetings show no loading dialog. The other paths each show their own message, and
		// unlisted paths show nothing.
		if (!"/msg/sayHello".equals(apiName)) {
			if ("/photo/deleteImg".equals(apiName)) {
				showLoadingDialog("正在删除当前图片...");
			} else if ("/photo/setHeadImg".equals(apiName)) {
				showLoadingDialog("正设置头像...");
			} else if ("/photo/uploadImg".equals(apiName)) {
				showLoadingDialog("正在加载...");
			} else if ("/dating/inviteToTa".equals(apiName)) {
				showLoadingDialog("正在约TA...");
			} else if ("/msg/batchInvite".equals(apiName)) {
				showLoadingDialog("正在邀约");
			}
		}

		// Whatever loading dialog exists gets a back-key handler. Only delete, set-avatar and
		// greeting requests are removed when it is dismissed this way.
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialog) {
					if ("/photo/deleteImg".equals(apiName) || "/photo/setHeadImg".equals(apiName) || "/msg/sayHello".equals(apiName)) {
						RequestApiData.getInstance().removeAsyncTask(ImagePreviewActivity.this, apiName);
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
		// Routes each reply by API path. Every path ends at the shared dismiss and task removal at
		// the bottom.
		if ("/msg/sayHello".equals(apiName)) {
			if (object instanceof SayHelloResponse) {
				SayHelloResponse apiSayHello = (SayHelloResponse)object;
				// The greeting event carries the caller's "position" extra, or -1 if none was
				// given, so the caller can update that entry.
				if(!StringUtils.isEmpty(member.getId()) && apiSayHello.getIsSucceed() == 1) {
					EventBusHelper.getDefault().post(new SayHelloEvent(true, member.getId(), getIntent().getIntExtra("position", -1)));
					onCompleteLoadingDialog(getResources().getString(R.string.str_sayed_hello_message)
							, mContext.getResources().getDrawable(R.drawable.say_hello_completed));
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
		} else if ("/msg/sendInvite".equals(apiName)) {
			if (object instanceof SendInviteResponse) {
				SendInviteResponse inviteResponse = (SendInviteResponse) object;
				if (inviteResponse.getIsSucceed() == 1) {
					Tools.showToast(inviteResponse.getMsg());

				}
				dismissLoadingDialog();
			}
		} else if ("/dating/inviteToTa".equals(apiName)) {
			if (object instanceof InviteToTaResponse) {
				InviteToTaResponse response = (InviteToTaResponse) object;
				Dating dating = response.getDating();
				ArrayList<Dating> listDatings = response.getListDating();
				int type = response.getType();
				// Users that interruptNoPayUser handles get a direct message or greeting instead
				// of the choice dialogs.
				if (interruptNoPayUser(type, dating)) return;
				// Type 1 passes one dating, type 2 passes the list of datings and type 3 passes
				// none. Any other type opens no dialog.
				switch (type) {
					case 1:
						InviteToTaDialog dialog = InviteToTaDialog.newInstance(type, dating, member);
						dialog.setDismissClickListener(this);
						dialog.show(getSupportFragmentManager());
						break;

					case 2:
						InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(type, listDatings, member);
						dialog2.setDismissClickListener(this);
						dialog2.show(getSupportFragmentManager());
						break;
					case 3:
						InviteToTaDialog dialog3 = InviteToTaDialog.newInstance(type, null, member);
						dialog3.setDismissClickListener(this);
						dialog3.show(getSupportFragmentManager());
						break;
				}

			}
			dismissLoadingDialog();
		}else if ("/photo/deleteImg".equals(apiName)) {
			if (object instanceof DeleteImgResponse) {
				DeleteImgResponse apiSucceed = (DeleteImgResponse) object;
				Tools.showToast(apiSucceed.getMsg());
				// Removes the current photo and stores the shortened list on the signed-in user.
				if(apiSucceed.getIsSucceed() == 1 && adapter != null && mPager != null && listImage != null){
					isDeleteImage = true;
					int removePosition = mPager.getCurrentItem();
					if(listImage.size() > removePosition) {
						listImage.remove(removePosition);
						YYApplication application = YYApplication.getInstance();
						// The signed-in user's image list is replaced by the shortened preview list.
						User currentUser = application.getCurrentUser();
						if (currentUser != null) {
							currentUser.setListImage(listImage);
							application.setCurrentUser(currentUser);
						}
						// Closes the screen if no photos remain or the last page was removed.
						// Example: removing index 3 of 4 leaves 3 items, equal to the index, so
						// the screen finishes. Removing index 2 of 4 leaves 3 and shows "2/3" at
						// index 1.
						if(listImage.size() ==0 || listImage.size() == removePosition) {
							finish();
						} else {
							// Setting the adapter again clears the pager's pages, and
							// notifyDataSetChanged rebuilds them from the shortened list.
							mPager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if(listImage.size()>1){
								if(removePosition == 0){
									title.setText("1" + "/" + listImage.size());
									mPager.setCurrentItem(0);
								}else{
									title.setText(removePosition + "/" + listImage.size());
									mPager.setCurrentItem(removePosition-1);
								}
							}else {
								title.setText("1" + "/" + listImage.size());
								mPager.setCurrentItem(0);
							}
						}
					}
				}
			}
			dismissLoadingDialog();
		}else if ("/photo/setHeadImg".equals(apiName)) {
			if (object instanceof SetHeadImgResponse) {
				SetHeadImgResponse apiSucceed = (SetHeadImgResponse) object;
				Tools.showToast(apiSucceed.getMsg());
				// After success, the photo on the current page becomes the signed-in user's image,
				// and a change event tells other screens.
				if (apiSucceed.getIsSucceed() == 1) {
					int currentIndex = mPager.getCurrentItem();
					if (listImage != null && listImage.size() > currentIndex) {
						Image image = listImage.get(currentIndex);
						YYApplication application = YYApplication.getInstance();
						User currentUser = application.getCurrentUser();
						if (currentUser != null && image != null) {
							currentUser.setImage(image);
							application.setCurrentUser(currentUser);
							EventBusHelper.getDefault().post(new ChangeInfoEvent(true));
						}
					}
				}
			}
			dismissLoadingDialog();
		}  else if (object instanceof UploadImgResponse) { //用户上传头像, 相册上传
			UploadImgResponse uploadInfo = (UploadImgResponse)object;

			if(uploadInfo!=null){
				Image image =  uploadInfo.getImage();
				if(image!=null){

					UmsAgent.onCBtn(mContext, "uploadUserIconSuccess");
					YYApplication application = YYApplication.getInstance();
					if (application.getCurrentUser() != null) {
						application.getCurrentUser().setImage(image);
					}

					//保存在preferences中
					YYPreferences.getInstance().setHeadUrl(image.getThumbnailUrl());

					EventBusHelper.getDefault().post(new UploadUserImageEvent(true));
					Tools.showToast("上传头像成功");
				}
			}
			dismissLoadingDialog();
		}
		// Runs for every path, so the loading dialog closes and the finished task is removed even
		// when a branch above did nothing.
		dismissLoadingDialog();
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}

	@Override
	public void onFailure(String apiName,Throwable t,int errorNo,String strMsg) {
		// An empty server message shows no toast. The failed task is removed and the dialog closed
		// in every case.
		if (!StringUtils.isEmpty(strMsg)) {
			Tools.showToast(strMsg);
		}
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
		dismissLoadingDialog();
	}

	@Override
	public void sendMessage(String text, Object object, int type) {
		// Without a dating, a greeting with code 3 is sent. With one, its id is sent as the invite target.
		if (object == null) {
			// With no dating the type argument is not used; a greeting with code 3 goes to the
			// viewed member.
			RequestApiData.getInstance().sayHello(new SayHelloRequest(member.getId(), 3), SayHelloResponse.class, this);
			return;
		}
		LogUtils.d("text  ===== " + text + "spendingID ================>>>>>> " + ((Dating)object).getId());
		String uid = member.getId();
		// The dating id is sent as a string, together with the message text.
		RequestApiData.getInstance().sendInvite(new SendInviteRequest(uid, ((Dating)object).getId()+"", text), SendInviteResponse.class, this);
	}

	@Override
	public void dismiss(int type, Dating dating) {
		InviteToTaMessageDialog dialog = null;
		// Type 1 opens the message dialog in mode 4 and type 2 in mode 5; both get this activity
		// as message listener below.
		if (type == 1) {

			dialog  = InviteToTaMessageDialog.newInstance(4, dating);
			dialog.show(getSupportFragmentManager());

		} else if (type == 2) {

			dialog  = InviteToTaMessageDialog.newInstance(5, dating);
			dialog.show(getSupportFragmentManager());

		} else if (type == 3) {
			if (member != null) {
				// TA的标签-发布约会
				List<Label> labels = member.getListLabel();
				if (labels != null && labels.size() > 0) {
					int selectedLabelIndex = 0;
					if (labels.size() == 1) {
						selectedLabelIndex = 0;
					} else {
						// With more than one label, one is picked at random and used to start
						// publishing a dating.
						Random random = new Random();
						selectedLabelIndex = random.nextInt(labels.size());
					}

					Label info = labels.get(selectedLabelIndex);

					// A label with id "5" opens the movie list; any other label opens the theme
					// detail screen. A member with no labels goes to the dating-type chooser.
					if ("5".equals(info.getId())) {
						startActivity(new Intent(mContext, YuehuiMovieListActivity.class)
								.putExtra("object", info).putExtra("from","3"));
					} else {
						startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class)
								.putExtra("object", info).putExtra("from", "3"));
					}
				} else {
					startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class).putExtra("from", "3"));
				}
			}
		} else {

			// Reopens the invite dialog as type 3 for the dating's owner. If there is none, the
			// last stored member or the viewed member is used.
			if (dating != null) {
				onClickUserBase = dating.getUserBase();
			}
			if (onClickUserBase == null) {
				onClickUserBase = member;
			}
			InviteToTaDialog dialog2 = InviteToTaDialog.newInstance(3, null, onClickUserBase);
			dialog2.setDismissClickListener(this);
			dialog2.show(getSupportFragmentManager());

		}
		// The listener is set after show, on the dialog object itself.
		if (dialog != null) {
			dialog.setMessageListener(this);
		}

	}

	/**
	 * True for a signed-in user with gender 1, or one who is neither VIP nor monthly and has fewer
	 * than 20 beans. False when nobody is signed in.
	 */
	private boolean isNoPayUser() {
		User user = YYApplication.getInstance().getCurrentUser();
		if (user != null) {
			if (user.getGender() == 1 ||(user.getIsVipUser() == 0 && user.getIsMonthly() == 0 && user.getBeanCurrencyCount() < 20)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 一键邀请完成
	 * */
	public void onEventMainThread(AKeySendInvitationDialogEvent event) {
		// Shows the one-key invitation dialog only for events flagged for this screen that carry a
		// label and at least one user; the dialog reports back through onComplete.
		if (AKeySendInvitationDialog.FROM_IMAGEPREVIEW.equals(event.getFlag()) && event.getListUsers() != null
				&& !event.getListUsers().isEmpty() && event.getLabel() != null) {
			AKeySendInvitationDialog dialog = AKeySendInvitationDialog.newInstance(event.getFlag(),
					event.getListUsers(), event.getDatingId(), event.getLabel());
			dialog.setOnCompleteListener(this);
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}




	/**
	 * Uses the same test as isNoPayUser. For matching users it sends a direct message or greeting
	 * instead of opening dialogs and returns true. For other users it returns false.
	 */
	private boolean interruptNoPayUser(int type, Dating dating) {
		boolean result = true;
		User user = YYApplication.getInstance().getCurrentUser();
		if (user != null) {
			if (user.getGender() == 1 ||(user.getIsVipUser() == 0 && user.getIsMonthly() == 0 && user.getBeanCurrencyCount() < 20)) {
				// For a matching user with a type other than 1, 2 or 3, nothing is sent, but true
				// is still returned, so no dialog opens.
				switch (type) {
					case 1:
						// A null dating here makes sendMessage send a greeting instead of an
						// invite.
						sendMessage("", dating, 4);
						break;

					case 2:
						sendMessage("", dating, 4);
						break;
					case 3:
						RequestApiData.getInstance().sayHello(new SayHelloRequest(member.getId() ,3), SayHelloResponse.class,this);
						break;
				}

			} else {
				result = false;
			}
		}else {
			result = false;
		}
		return result;
	}
}
