/*
 * Shows one recommended user at a time from the application's shared member list and passes the
 * yes or no choice to a listener. Each showSayHelloDialog call removes the head of that list, so
 * the list shrinks as users are shown. Each call also increments the show count and records the
 * time in the stored task state. After a choice the view hides itself and, once the list is empty,
 * tells the listener that every member has been shown.
 */
package com.app.widget;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.db.RenmeVoDb;
import com.app.model.Image;
import com.app.model.UserBase;
import com.app.model.db.DBTask;
import com.yy.util.date.DateUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.string.StringUtils;

/**
 * 首页打招呼弹窗: 每次显示一个推荐用户(YYApplication.getListMemberBase 里取出), 打招呼 / 不了.
 * 每显示一次记入今天的 DBTask(次数和时间)
 */
public class PopupSayHelloView extends RelativeLayout implements View.OnClickListener {

	public static String TAG = "PopupSayHelloView";

	public interface IOnSayHelloListener {
		void onClickSayHello(String userId);

		void onClickNotSayHello(String userId);

		void showAllMemberDataOk();
	}

	private IOnSayHelloListener mListener;
	private UserBase mUser;
	private final ImageView mPhoto;
	private final TextView mText;

	public PopupSayHelloView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.popup_say_hello_view, this);
		mPhoto = (ImageView) findViewById(R.id.say_hello_photo);
		mText = (TextView) findViewById(R.id.say_hello_text);
		findViewById(R.id.say_hello_yes).setOnClickListener(this);
		findViewById(R.id.say_hello_no).setOnClickListener(this);
	}

	public void setOnSayHelloListener(IOnSayHelloListener listener) {
		mListener = listener;
	}

	/** 显示下一个推荐用户 */
	public void showSayHelloDialog() {
		ArrayList<UserBase> list = YYApplication.getInstance().getListMemberBase();
		if (list == null || list.isEmpty()) {
			return;
		}
		// Takes the entry out of the shared list, so other readers of getListMemberBase no longer
		// see it.
		mUser = list.remove(0);
		mText.setText(mUser.getNickName() + "  " + mUser.getAge() + "岁\n想认识你，和TA打个招呼吧");
		// The placeholder is set first so a previous user's photo does not stay while the new one
		// loads, or when there is no URL.
		mPhoto.setImageResource(R.drawable.user_icon_default);
		Image image = mUser.getImage();
		if (image != null && !StringUtils.isEmpty(image.getThumbnailUrl())) {
			YYApplication.getInstance().getImageLoader().get(image.getThumbnailUrl(), VolleyUtil.getImageListener(mPhoto));
		}
		setVisibility(VISIBLE);
		RenmeVoDb db = RenmeVoDb.getInstance();
		DBTask task = db.getTaskState();
		// The count and time are not recorded when no task state is stored.
		if (task != null) {
			task.setShowSayHelloDialogCount(task.getShowSayHelloDialogCount() + 1);
			task.setLastSayHelloTime(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm:ss"));
			db.saveTaskState(task);
		}
	}

	@Override
	public void onClick(View v) {
		// Hidden before the null checks, so a click always closes the popup, even with no listener
		// or user.
		setVisibility(GONE);
		if (mListener == null || mUser == null) {
			return;
		}
		if (v.getId() == R.id.say_hello_yes) {
			mListener.onClickSayHello(mUser.getId());
		} else {
			mListener.onClickNotSayHello(mUser.getId());
		}
		// Runs after the choice callback and reads the list as it is then; an empty or missing
		// list means every recommended member has been shown.
		ArrayList<UserBase> list = YYApplication.getInstance().getListMemberBase();
		if (list == null || list.isEmpty()) {
			mListener.showAllMemberDataOk();
		}
	}
}
