package com.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.request.RecordOuyRelatedRequest;
import com.app.ui.activity.OuYuMainActivity;
import com.app.util.cache.YYPreferences;
import com.app.widget.dialog.TipsDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.string.StringUtils;

public class OYuCountDownTimeFragment extends MyFragment{
	private TextView tv_countdown;
	private RelativeLayout img_close;
	private View view;
	private Activity mContext;

	@Override protected void onVisible(boolean isInit) {

	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
	}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A log request is sent on every onCreateView, including when the cached view is reused.
		// The null callback means its result is ignored.
		RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1,3);
		RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
		// The view is cached across view recreations and inflated with the AgePickerTheme-wrapped
		// inflater.
		if (view == null) {
			Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AgePickerTheme);
			LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
			view =localInflater.inflate(R.layout.activity_ou_yu_count_down, container, false);

		}
		// init runs on every onCreateView, so the tips check and the click listener run again for
		// a reused view.
		init();
		return view;
	}

	private void init(){
		isTanChuTips();
		tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
		img_close = (RelativeLayout) view.findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View view) {
				UmsAgent.onCBtn(mContext, "btnBack");
				getActivity().finish();
			}
		});
	}
	/**
	 * Calls made before init, or with empty text, are ignored.
	 */
	public void setTimeText(String text){
		if (tv_countdown!=null && !StringUtils.isEmpty(text))
			tv_countdown.setText(text);
	}

	private void isTanChuTips() {
		// This requires a current user and an OuYuMainActivity host; either missing throws.
		String uid = YYApplication.getInstance().getCurrentUser().getId();
		String tanchu = YYPreferences.getInstance().IsTanchu2();
		// The dialog shows once per user. The preference holds the last user ID it was shown to,
		// so a different user sees it again.
		if (StringUtils.isEmpty(tanchu) || !uid.equals(tanchu)) {
			TipsDialog dialog = TipsDialog.newInstance(((OuYuMainActivity)getActivity()).oyuTime);
				RecordOuyRelatedRequest rorRequest = new RecordOuyRelatedRequest(1,1);
				RequestApiData.getInstance().recordOuyRelatedLog(rorRequest, null);
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
			// The ID is stored only after show, which marks this user as already prompted.
			YYPreferences.getInstance().setIsTanchu2(uid);
		}
	}
}
