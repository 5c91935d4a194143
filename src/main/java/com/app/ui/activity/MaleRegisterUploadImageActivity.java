/*
 * Reuses the avatar upload screen after registration and changes only where next() leads, choosing
 * by the intent's gender extra.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 注册后上传头像(extra int "gender"): 上传或跳过后，女性到语音介绍(3/3)，男性到选女生(1/4)
 */
public class MaleRegisterUploadImageActivity extends FinishQaUploadImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gender 1 shows step 2/3; any other value, including a missing extra read as 0, leaves
		// the center text unset.
		if (getIntent().getIntExtra("gender", 0) == 1) {
			actionBar.setCenterName("2/3");
		}
	}

	@Override
	protected void next() {
		// Gender 1 goes to the voice upload screen; any other value goes to the girl selection
		// screen.
		startActivity(new Intent(this, getIntent().getIntExtra("gender", 0) == 1 ? FemaleRegisterUploadVoiceActivity.class
				: SelectGirlAfterRegActivity.class));
		finish();
	}
}
