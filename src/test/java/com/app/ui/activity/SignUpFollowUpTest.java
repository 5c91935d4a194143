/*
 * Tests that walk the screens following sign-up. Each screen is built with the intent its
 * predecessor started, and the test then asks the backend through RequestApiData what it stored.
 * open builds a screen for an intent. nextStarted waits until the app starts a given screen. call
 * turns the callback-based API into a blocking read by polling until a reply arrives, and user
 * builds on call. Each test signs in through launch before touching any screen, and some screens,
 * such as InterceptWomanInfoActivity for 20006, are started by the app itself after that launch.
 */
package com.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.AppTestCase;
import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Dating;
import com.app.model.Label;
import com.app.model.User;
import com.app.model.request.UserInfoRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.UserInfoResponse;
import com.app.util.voice.RecordFileOperator;
import com.yy.util.net.NewHttpResponeCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The steps after sign-up, each opened as its caller opens it, against the backend stand-in. */
public class SignUpFollowUpTest extends AppTestCase {

	/**
	 * A woman's choice of liked dating types is saved, and she then moves on to the photo step.
	 */
	@Test
	public void womanChoosesLikedDatingsThenGoesToThePhotoStep() throws Exception {
		launch("20008");
		FemaleRegisterChooseDatingActivity choose = open(FemaleRegisterChooseDatingActivity.class, new Intent());
		GridView grid = choose.findViewById(R.id.id_female_choose_dating_type_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		// Grid positions 0 and 2 come back from the backend as label ids 0 and 2. With these
		// labels, position equals id.
		clickItem(grid, 0);
		clickItem(grid, 2);
		choose.findViewById(R.id.id_btn_female_register_chosen_dating_type).performClick();

		Intent next = nextStarted(MaleRegisterUploadImageActivity.class);
		// The photo step is opened with gender 1 for a woman, and the tests open it with 0 for a
		// man.
		assertEquals(1, next.getIntExtra("gender", -1));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<String> liked = new ArrayList<String>();
		for (Label label : user("20008").getListLabel()) {
			liked.add(label.getId());
		}
		assertEquals("[0, 2]", liked.toString());
	}

	/**
	 * A woman's voice recording is uploaded after the photo step.
	 */
	@Test
	public void womanRecordsHerVoiceIntroductionAfterThePhotoStep() throws Exception {
		launch("20008");
		MaleRegisterUploadImageActivity photo = open(MaleRegisterUploadImageActivity.class, new Intent().putExtra("gender", 1));
		// The right action bar button leaves the photo step for the voice step.
		photo.findViewById(R.id.action_bar_right_btn).performClick();
		FemaleRegisterUploadVoiceActivity voice = open(FemaleRegisterUploadVoiceActivity.class, nextStarted(FemaleRegisterUploadVoiceActivity.class));

		View record = voice.findViewById(R.id.transcribe_record_button);
		// Pressing the record button starts recording into the temp path.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone's recording
		try (FileOutputStream out = new FileOutputStream(RecordFileOperator.getInstance().createFilePath("20008temp"))) {
			out.write("#!AMR\n recording".getBytes());
		}
		// Three seconds pass before the release, so the clip is long enough to keep.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Releasing the button at the current uptime ends the recording. The submit button then
		// appears.
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		View submit = voice.findViewById(R.id.btn_record_submit);
		waitFor(() -> submit.getVisibility() == View.VISIBLE);

		submit.performClick();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(voice.isFinishing());
		// After the upload the clip exists under the user's own path, "20008" rather than
		// "20008temp".
		assertTrue(new File(RecordFileOperator.getInstance().createFilePath("20008")).exists());
		// The uploaded clip's address is read back from the reply config. It must point at the
		// backend's /files/ store.
		String voiceUrl = SignUpFollowUpTest.<GetConfigInfoResponse>call(cb -> RequestApiData.getInstance().getConfigInfo(
				GetConfigInfoResponse.class, cb)).getReplyCfg().getVoiceUrl();
		assertTrue(voiceUrl, voiceUrl.contains("/files/"));
	}

	/**
	 * A man picks a girl, a type, a time and a spending choice, then publishes.
	 */
	@Test
	public void manPicksAGirlAndPublishesHisFirstDatingInFourSteps() throws Exception {
		launch("10003");
		MaleRegisterUploadImageActivity photo = open(MaleRegisterUploadImageActivity.class, new Intent().putExtra("gender", 0));
		photo.findViewById(R.id.action_bar_right_btn).performClick();
		SelectGirlAfterRegActivity girls = open(SelectGirlAfterRegActivity.class, nextStarted(SelectGirlAfterRegActivity.class));
		GridView grid = girls.findViewById(R.id.gv_recommend_girls);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		// Reads the id of the girl at grid position 1 before tapping her, so the later greeting
		// check can find her.
		String girl = ((com.app.model.RecommendUser) grid.getAdapter().getItem(1)).getId();
		clickItem(grid, 1);
		girls.findViewById(R.id.btn_next_step).performClick();

		SelectDatingTypeAfterRegActivity type = open(SelectDatingTypeAfterRegActivity.class, nextStarted(SelectDatingTypeAfterRegActivity.class));
		// Type position 4 ends up as label id 4.
		clickItem((GridView) type.findViewById(R.id.gv_dating_type), 4);
		SelectDatingTimeAfterRegActivity time = open(SelectDatingTimeAfterRegActivity.class, nextStarted(SelectDatingTimeAfterRegActivity.class));
		// btn_time3 gives the date text 时间待定, and btn_spending2 gives spending id 1, as the
		// assertions below show.
		time.findViewById(R.id.btn_time3).performClick();
		SelectDatingSpendingTypeActivity spending = open(SelectDatingSpendingTypeActivity.class, nextStarted(SelectDatingSpendingTypeActivity.class));
		spending.findViewById(R.id.btn_spending2).performClick();
		RegPublishDatingActivity publish = open(RegPublishDatingActivity.class, nextStarted(RegPublishDatingActivity.class));
		publish.findViewById(R.id.img_publish_dating).performClick();
		publish.findViewById(R.id.bt_now_send).performClick();
		waitFor(publish::isFinishing);

		Dating dating = YYApplication.getInstance().getCurrentUser().getDating();
		assertEquals("4", dating.getLabel().getId());
		assertEquals("时间待定", dating.getDate());
		assertEquals(1, dating.getSpending().getId());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Publishing also greets the girl picked on the first step.
		assertTrue("the chosen girl is invited", user(girl).isSayHello());
	}

	@Test
	public void womanWithoutPhotoUploadsARealHeadPhotoThenGoesToTheVoiceStep() throws Exception {
		launch("20006");
		// After launch the app itself starts the photo interception screen for this woman.
		InterceptWomanInfoActivity host = open(InterceptWomanInfoActivity.class, nextStarted(InterceptWomanInfoActivity.class));
		pickHeadPhoto(host);

		// After the head photo is uploaded, the app moves on to the voice step.
		nextStarted(FemaleRegisterUploadVoiceActivity.class);
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		String url = user("20006").getImage().getThumbnailUrl();
		// The backend's copy and the current user's copy of the thumbnail must be the same /files/
		// address.
		assertTrue(url, url.contains("/files/"));
		assertEquals(url, YYApplication.getInstance().getCurrentUser().getImage().getThumbnailUrl());
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass makes the intent target the given screen whether it is new or taken from
		// nextStarted.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Waits until the app starts the given screen (other screens started meanwhile are passed over). */
	static Intent nextStarted(Class<? extends Activity> screen) throws Exception {
		// A one-slot array lets the lambda keep the intent it popped.
		Intent[] next = new Intent[1];
		// Each poll pops one started intent. Intents for other screens, or with no component, are
		// dropped and not seen again.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	static void clickItem(AdapterView<?> list, int position) {
		// Passes a freshly built row view for the position instead of null, so the click handler
		// gets a real view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The user as the stand-in shows him to the signed-in user */
	static User user(String id) throws Exception {
		// Asks for the user through the same userInfo request the app uses, with both extra
		// arguments at 0.
		return SignUpFollowUpTest.<UserInfoResponse>call(cb -> RequestApiData.getInstance().userInfo(new UserInfoRequest(id, 0, 0),
				UserInfoResponse.class, cb)).getUser();
	}

	/** Sends a request as the app does and returns the stand-in's reply */
	@SuppressWarnings("unchecked")
	static <T> T call(Consumer<NewHttpResponeCallBack> request) throws Exception {
		// One-slot holder written by whichever callback fires.
		Object[] reply = new Object[1];
		request.accept(new NewHttpResponeCallBack() {
			public void onResponeStart(String apiName) {
			}

			public void onLoading(String apiName, long count, long current) {
			}

			public void onSuccess(String apiName, Object object) {
				reply[0] = object;
			}

			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
				// On failure the message string is stored instead. A caller expecting a response
				// type then fails with ClassCastException where it uses the value. A null message
				// leaves the slot empty until waitFor gives up.
				reply[0] = strMsg;
			}
		});
		waitFor(() -> reply[0] != null);
		// Unchecked cast: T is only what the caller asks for, not checked against the reply.
		return (T) reply[0];
	}

	/** The woman leaves the photo step while her head photo is still uploading: the upload still counts */
	@Test
	public void headPhotoUploadEndingAfterTheWomanLeftIsKept() throws Exception {
		launch("20006");
		ActivityController<InterceptWomanInfoActivity> screen = Robolectric.buildActivity(InterceptWomanInfoActivity.class,
				nextStarted(InterceptWomanInfoActivity.class)).setup();
		InterceptWomanInfoActivity host = screen.get();
		pickHeadPhoto(host);
		// The screen is torn down right after the photo is picked, while the upload may still be
		// running.
		screen.pause().stop().destroy();

		String url = user("20006").getImage().getThumbnailUrl();
		// Idling two seconds lets any late upload callback run before the current user's photo is
		// compared.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(url, url.contains("/files/"));
		assertEquals(url, YYApplication.getInstance().getCurrentUser().getImage().getThumbnailUrl());
	}

	/** Picks a head photo from the gallery on the woman's photo step, which uploads it */
	private static void pickHeadPhoto(InterceptWomanInfoActivity host) throws Exception {
		// Tapping the upload area opens a chooser, and item 1 starts a picker for a result.
		host.findViewById(R.id.upload_layout).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		// A 40×40 PNG in the cache directory is the picked picture.
		File picture = new File(host.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the file's URI as the picker's result, which starts the upload.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
