/*
 * Shows a WebViewFragment for the url extra under a title bar that shows the title extra. Both the
 * title bar's back button and the system back key call the fragment's onBackPressed; this activity
 * never calls super.onBackPressed.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.app.R;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.WebViewFragment;
import com.yy.ui.fragment.ActionBarFragment;

import java.io.Serializable;

/**
 * 网页界面: extras "url"(推送时是 Serializable), "title"
 */
public class WebViewActivity extends YYBaseActivity {
	private WebViewFragment webViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity_layout);
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName(getIntent().getStringExtra("title"));
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Read as a Serializable, so a String extra or any other serializable value works;
		// toString gives the URL text, and a missing extra passes null to the fragment.
		Serializable url = getIntent().getSerializableExtra("url");
		webViewFragment = WebViewFragment.newInstance(url != null ? url.toString() : null);
		// Replaces whatever the container holds rather than adding a second fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.web_view_container, webViewFragment).commit();
	}

	@Override
	public void onBackPressed() {
		webViewFragment.onBackPressed();
	}
}
