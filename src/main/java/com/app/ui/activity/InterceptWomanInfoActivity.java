/*
 * Hosts IntroduceMyselfFragment in the content area; when the fragment asks for the next step, it
 * opens the voice upload screen and finishes itself.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.app.listener.InterceptWomanInfoListener;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.IntroduceMyselfFragment;

/**
 * 女生完善资料: 先上传真实头像(IntroduceMyselfFragment)，传好后到录语音介绍那一步
 */
public class InterceptWomanInfoActivity extends YYBaseActivity implements InterceptWomanInfoListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding it again would stack two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new IntroduceMyselfFragment()).commit();
		}
	}

	/** 下一步(R.layout.transcribe_voice_fragment)是录语音介绍 */
	@Override
	public void replaceFragment(int layoutResId) {
		// The layout id is ignored; every call leads to the same next screen.
		startActivity(new Intent(this, FemaleRegisterUploadVoiceActivity.class));
		finish();
	}
}
