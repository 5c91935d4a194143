/*
 * Loads another user's profile from the "uid" argument as soon as the view is created, then fills
 * a prompt text with that user's nickname. Tapping the text opens the member space screen for the
 * loaded user with "from" set to "msgQA"; taps before the profile arrives do nothing. Both success
 * and failure dismiss the shared loading dialog and remove the request from RequestApiData.
 */
package com.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.User;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.UserInfoResponse;
import com.app.util.Tools;
import com.yy.util.DialogTools;
import com.yy.util.net.NewHttpResponeCallBack;

/**
 * 问答: 对方要先看资料再聊，点开对方空间(from "msgQA"，那里可以购买服务)。取到对方资料(或失败)时关闭界面的加载框
 */
public class MessageQaFragment extends Fragment implements NewHttpResponeCallBack {
	private TextView textView;
	private User user;

	/**
	 * The uid is kept in the arguments bundle, so it survives the fragment being recreated by the
	 * system.
	 */
	public static MessageQaFragment newInstance(String uid) {
		MessageQaFragment fragment = new MessageQaFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_qa_layout, container, false);
		textView = (TextView) view.findViewById(R.id.message_qa_text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null) {
					startActivity(new Intent().setClassName(v.getContext(), "com.app.ui.activity.MemberSpaceActivity")
							.putExtra("userBase", user).putExtra("from", "msgQA"));
				}
			}
		});
		RequestApiData.getInstance().userInfo(new UserInfoRequest(getArguments().getString("uid"), 0, 0),
				UserInfoResponse.class, this);
		return view;
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// isAdded guards getString, which needs an attached activity; the dialog is still
		// dismissed when the response is unusable.
		if (object instanceof UserInfoResponse && ((UserInfoResponse) object).getUser() != null && isAdded()) {
			user = ((UserInfoResponse) object).getUser();
			textView.setText(getString(R.string.str_message_qa_text, user.getNickName()));
		}
		DialogTools.getInstance().dismissLoadingDialog();
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// The server message is shown as a toast; user stays null, so the text does nothing when
		// tapped.
		Tools.showToast(strMsg);
		DialogTools.getInstance().dismissLoadingDialog();
		RequestApiData.getInstance().removeAsyncTask(this, apiName);
	}
}
