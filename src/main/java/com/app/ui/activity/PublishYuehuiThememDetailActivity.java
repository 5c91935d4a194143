/*
 * Builds and sends a dating post for one chosen category label. onCreate reads the label, an
 * optional movie and a source tag from the intent, wires the back and publish buttons, then calls
 * updateViewAndData. That method inflates one of several ViewStub layouts based on the label id:
 * ids below 8 are built-in categories, and larger ids are looked up as sub-labels in the
 * application's dating config. Text watchers and click listeners copy what the user enters into
 * fields such as desc, place, objective, childLabel, date, spendingText, height and income. The
 * publish button sends those fields in one request, with this activity as the callback; on success
 * it updates the current user, posts events and closes. Back presses go through showBackdialog,
 * which asks for confirmation only when something was entered.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.AKeySendInvitationDialogEvent;
import com.app.event.ChoosePublishDatingEvent;
import com.app.model.ChildLabel;
import com.app.model.DatingCfg;
import com.app.model.IdNamePair;
import com.app.model.Label;
import com.app.model.Movie;
import com.app.model.User;
import com.app.model.request.RecordDatingRequest;
import com.app.model.request.SendDatingRequest;
import com.app.model.response.SendDatingResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.TagAutoGroup;
import com.app.widget.dialog.ChangeInfomationDialog;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.YuehuiDialog;
import com.app.widget.dialog.YuehuiTimeDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.net.NewHttpResponeCallBack;

import java.util.List;
import java.util.Random;

/**
 * 发布约会页面
 */
public class PublishYuehuiThememDetailActivity extends YYBaseActivity
		implements NewHttpResponeCallBack, YuehuiTimeDialog.YuefenTimeDismissListener {
	/**
	 * Text of the tag last tapped in the tag group; the object-edit watcher compares typed text
	 * with it to decide whether to keep a tag-specific hint.
	 */
	private String secondTag;
	/**
	 * Description box from setBodyText; stays null until a layout with it has been inflated, hence
	 * the null checks before hiding the keyboard.
	 */
	private EditText yuehuiEdit;
	private View rootView;
	private EditText placeEdit;
	/**
	 * Description that is sent. It is filled by the description watcher or by setDesc from a
	 * tapped tag, and on publish it falls back to randomDescribe when empty.
	 */
	private String desc;
	private String place;
	/**
	 * Wanted-partner text from the id-7 layout; on publish it falls back to randomString when
	 * empty.
	 */
	private String objective;
	/**
	 * Doubles as a first-build marker: setBodyText fills in the defaults only while it is still
	 * null.
	 */
	private String date;
	/**
	 * Text of the chosen spending option; getSpendingId turns it into the id that is sent.
	 */
	private String spendingText;
	/**
	 * Flipped on every arrow click and tag pick; its current value decides whether the next arrow
	 * click shows or hides the tag area.
	 */
	private boolean isShowTagLayout;
	ActionBarFragment actionBarFragment;
	/**
	 * Label id that is sent; for sub-label ids it is replaced by the parent label's id in
	 * doNotEnsureDatingTypeDating.
	 */
	private String labelId;
	private Label label;
	private String labelName;

	/**
	 * Built-in category ids, compared against Integer.parseInt(label.getId()) and against mGridId.
	 */
	private static final int LABEL_ID_0 = 0;
	private static final int LABEL_ID_1 = 1;
	private static final int LABEL_ID_2 = 2;
	private static final int LABEL_ID_3 = 3;
	private static final int LABEL_ID_4 = 4;
	private static final int LABEL_ID_5 = 5;
	private static final int LABEL_ID_6 = 6;
	private static final int LABEL_ID_7 = 7;

	private String imgUrl;

	/**
	 * Default height passed to the height dialog as the current value and shown as height + "cm"
	 * after a change.
	 */
	private String height = "160";

	/**
	 * Income id sent with the request; initID_7Data raises any value below 3, or any non-numeric
	 * value, to "3".
	 */
	private String income = "4";

	/**
	 * Sub-tag text, or the movie title for id 5; it is sent as the child label and also goes into
	 * the success record as labelName-childLabel.
	 */
	private String childLabel;

	/**
	 * Random hint for the id-7 wanted-partner box; only that layout assigns it.
	 */
	private String randomString;

	private Movie movie;
	private TextView movieNameView;

	private EditText xiangqinEdit;

	/**
	 * Built-in category id that picks the tag-description set in TagTextViewListener.
	 * doNotEnsureDatingTypeDating does not set it, so on a fresh page it stays 0.
	 */
	private int mGridId = 0;
	/**
	 * Hint to restore in the description box when the object text is cleared or changed away from
	 * the tapped tag.
	 */
	private String saveField;
	/**
	 * Random suggested description; publish sends it when the user typed no description.
	 */
	private String randomDescribe;
	/**
	 * Source of the page; when it is non-empty, a successful publish that returns users posts an
	 * invitation event carrying it.
	 */
	private String dating_from = "";

	/**
	 * Time text that the time view reverts to when the specific-date picker closes without a pick;
	 * only the two fixed choices update it.
	 */
	String preTimeViewValue = "不限时间";
	TextView timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before the action bar fragment is looked up, and
		// actionBarFragment must be set before updateViewAndData, because that method sets the
		// title on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_yuehui_layout);
		label = (Label) getIntent().getSerializableExtra("object");
		movie = (Movie) getIntent().getSerializableExtra("content");
		// 报名来源
		dating_from = (String) getIntent().getSerializableExtra("from");

		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
		// The back button hides the keyboard for every edit box inflated so far, then lets
		// showBackdialog decide whether to ask for confirmation.
		actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {

			@Override
			public void onClick(View view) {
				UmsAgent.onCBtn(mContext, "btnBack");
				if (yuehuiEdit != null) {
					Tools.hideSystemSoftInputKeyboard(yuehuiEdit);
				}
				if (xiangqinEdit != null) {
					Tools.hideSystemSoftInputKeyboard(xiangqinEdit);
				}
				if (placeEdit != null) {
					Tools.hideSystemSoftInputKeyboard(placeEdit);
				}
				showBackdialog();
			}
		});
		actionBarFragment.setRightBtn(0, "发布", new ActionBarFragment.IActionBarRightBtnOnClickListener() {

			@Override
			public void onClick(View view) {
				// This swaps in the random hint text only when the user typed no description. The
				// same holds for objective below. randomString is assigned only in the id-7 layout, so
				// elsewhere objective stays null when left blank.
				if (!hasText(desc)) {
					desc = randomDescribe;
				}
				if (!hasText(objective)) {
					objective = randomString;
				}
				// The spending text is mapped to its id here, so "AA制" is sent as "0". The result
				// arrives through this activity's onResponeStart, onSuccess and onFailure.
				RequestApiData.getInstance().sendDating(new SendDatingRequest(labelId, childLabel, objective, date,
						getSpendingId(spendingText), desc, place, height, income, imgUrl), SendDatingResponse.class,
						PublishYuehuiThememDetailActivity.this);
				if (yuehuiEdit != null) {
					Tools.hideSystemSoftInputKeyboard(yuehuiEdit);
				}
				if (xiangqinEdit != null) {
					Tools.hideSystemSoftInputKeyboard(xiangqinEdit);
				}
				if (placeEdit != null) {
					Tools.hideSystemSoftInputKeyboard(placeEdit);
				}
			}
		});
		updateViewAndData();
	}

	/** 0.AA制 1.我请客 2.你请客 3.其他 */
	public String getSpendingId(String spendingText) {
		if ("AA制".equals(spendingText)) {
			return "0";
		} else if ("我请客".equals(spendingText)) {
			return "1";
		} else if ("你请客".equals(spendingText)) {
			return "2";
		} else {
			return "3";
		}
	}

	private void updateViewAndData() {
		// Without a label there is nothing to build, so the page closes at once.
		if (label == null) {
			finish();
		} else {
			labelId = label.getId();
			labelName = label.getText();
			imgUrl = label.getImgUrl();

			// Sends a record request with a null callback, so its result is not handled here.
			RecordDatingRequest request = new RecordDatingRequest(2, 2, labelName);
			RequestApiData.getInstance().recordDating(request, null);
			actionBarFragment.setTitleName(label.getText());
			initData(label);
		}
	}

	/**
	 * The label id must be a decimal integer string, or parseInt throws. For example, id "3"
	 * builds the travel category, while id "12" is looked up as a sub-label in the config.
	 */
	private void initData(Label label) {
		int id = Integer.parseInt(label.getId());
		List<ChildLabel> childLabels = label.getChildLabel();
		if (id < 8) {
			doDefaultPublishDating(id, childLabels);
		} else {
			doNotEnsureDatingTypeDating(id);
		}
	}

	/**
	 * Searches every config label's children for one whose guid equals id. The first match sets
	 * labelId to its parent's id, builds the tag layout with that child preselected, and titles
	 * the page with the parent's text. With no match, no layout is inflated.
	 */
	private void doNotEnsureDatingTypeDating(int id) {
		DatingCfg datingCfg = YYApplication.getInstance().getConfigInfo().getDatingCfg();
		boolean isOk = false;
		for (int i = 0; i < datingCfg.getListLabel().size(); i++) {
			// Stops the outer loop once the inner loop has found a match and broken out.
			if (isOk) {
				break;
			}
			List<ChildLabel> childLabels = datingCfg.getListLabel().get(i).getChildLabel();
			for (int j = 0; j < childLabels.size(); j++) {
				if (id == childLabels.get(j).getGuid()) {
					ChildLabel preChildLabel = childLabels.get(j);
					labelId = datingCfg.getListLabel().get(i).getId();
					setLayoutByRootOrSubLable(childLabels, preChildLabel);
					actionBarFragment.setTitleName(datingCfg.getListLabel().get(i).getText());
					isOk = true;
					break;
				}
			}
		}
	}

	private void doDefaultPublishDating(int id, List<ChildLabel> childLabels) {
		mGridId = id;
		// Ids with child labels, and ids 5 and 7 in any case, get their own layouts. Other ids
		// fall to the plain layout_2 form, and id 6 gets its sing hints only on that path.
		if ((childLabels != null && childLabels.size() > 0) || id == LABEL_ID_7 || id == LABEL_ID_5) {
			if (id == LABEL_ID_7) {
				initID_7Data();
			} else if (id == LABEL_ID_5) {
				// A ViewStub can be inflated only once and then leaves the view tree, so when
				// onNewIntent rebuilds id 5 the existing movie layout is reused and only the movie
				// data is refreshed.
				if (rootView == null) {
					ViewStub viewStub = (ViewStub) findViewById(R.id.layout_4);
					rootView = viewStub.inflate();
					movieNameView = (TextView) rootView.findViewById(R.id.movie_name_view);
					movieNameView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the movie list with the same label and source; onNewIntent
							// reads the "content" extra again as the movie.
							startActivity(new Intent(PublishYuehuiThememDetailActivity.this,
									YuehuiMovieListActivity.class).putExtra("object", label).putExtra("from", dating_from));
						}
					});
				}
				initID_5Data(movieNameView);
			} else {
				if (id == LABEL_ID_0) {
					// Ids 0 to 4 each build the tag layout first, because
					// setLayoutByRootOrSubLable is what sets yuehuiEdit. Then they choose a hint,
					// which also becomes saveField. Id 0 uses one fixed text instead of a random
					// pick.
					mGridId = id;
					setLayoutByRootOrSubLable(childLabels, null);
					saveField = getResources().getString(R.string.other_one_text1);
					randomDescribe = saveField;
					yuehuiEdit.setHint(randomDescribe);

				} else if (id == LABEL_ID_1) {
					mGridId = id;
					setLayoutByRootOrSubLable(childLabels, null);
					String[] oneArray = {
							getResources().getString(R.string.chat_one_text1),
							getResources().getString(R.string.chat_one_text2),
							getResources().getString(R.string.chat_one_text3) };
					randomDescribe = randomTagging(oneArray);
					saveField = randomDescribe;
					yuehuiEdit.setHint(randomDescribe);

				} else if (id == LABEL_ID_2) {
					mGridId = id;
					setLayoutByRootOrSubLable(childLabels, null);
					String[] oneArray = {
							getResources().getString(R.string.exercise_one_text1),
							getResources().getString(R.string.exercise_one_text2),
							getResources().getString(R.string.exercise_one_text3) };
					randomDescribe = randomTagging(oneArray);
					saveField = randomDescribe;
					yuehuiEdit.setHint(randomDescribe);
				} else if (id == LABEL_ID_3) {
					mGridId = id;
					setLayoutByRootOrSubLable(childLabels, null);
					String[] oneArray = {
							getResources().getString(R.string.travel_one_text1),
							getResources().getString(R.string.travel_one_text2),
							getResources().getString(R.string.travel_one_text3) };
					randomDescribe = randomTagging(oneArray);
					saveField = randomDescribe;
					yuehuiEdit.setHint(randomDescribe);
				} else if (id == LABEL_ID_4) {
					mGridId = id;
					setLayoutByRootOrSubLable(childLabels, null);
					String[] oneArray = {
							getResources().getString(R.string.eat_one_text1),
							getResources().getString(R.string.eat_one_text2),
							getResources().getString(R.string.eat_one_text3) };
					randomDescribe = randomTagging(oneArray);
					saveField = randomDescribe;
					yuehuiEdit.setHint(randomDescribe);
				}
			}
		} else {
			// The plain form has no tag group or partner box, only the shared body from
			// setBodyText.
			ViewStub viewStub = (ViewStub) findViewById(R.id.layout_2);
			rootView = viewStub.inflate();

			setBodyText();

			if (id == LABEL_ID_6) {
				mGridId = id;
				String[] oneArray = {
						getResources().getString(R.string.sing_text1),
						getResources().getString(R.string.sing_text2),
						getResources().getString(R.string.sing_text3) };
				randomDescribe = randomTagging(oneArray);
				saveField = randomDescribe;
				yuehuiEdit.setHint(randomDescribe);
			}
		}

	}

	/** 随机取数组中的一项 */
	private String randomTagging(String[] texts) {
		// Picks one entry uniformly. For example, a 3-item array gives index 0, 1 or 2. An empty
		// array would make nextInt throw.
		Random random = new Random();
		int ran = random.nextInt(texts.length);
		return texts[ran];
	}

	/** 电影 */
	private void initID_5Data(TextView movieNameView) {
		// Titles longer than 10 characters show their first 9 characters plus "...". A
		// 12-character title shows 9 characters and the dots, while a 10-character title is shown
		// whole.
		if (movie != null) {
			if (movie.getTitle().length() > 10) {
				String title = movie.getTitle().substring(0, 9) + "...";
				movieNameView.setText(title);
			} else {
				movieNameView.setText(movie.getTitle());
			}
			// The movie title is sent as the child label, and the movie image replaces the label's
			// image URL.
			childLabel = movie.getTitle();
			imgUrl = movie.getImage();
		} else {
			movieNameView.setVisibility(View.GONE);
		}
		// setBodyText needs rootView, so it runs only after the movie layout exists.
		setBodyText();

		String[] oneArray = {
				getResources().getString(R.string.movie_text1),
				getResources().getString(R.string.movie_text2),
				getResources().getString(R.string.movie_text3),
				getResources().getString(R.string.movie_text4) };
		randomDescribe = randomTagging(oneArray);
		saveField = randomDescribe;
		yuehuiEdit.setHint(randomDescribe);

	}

	/** 相亲 */
	private void initID_7Data() {
		// Builds the partner-search form: height and income pickers, a wanted-partner box limited
		// to 20 characters, and the shared body.
		ViewStub viewStub = (ViewStub) findViewById(R.id.layout_1);
		rootView = viewStub.inflate();

		final TextView heightView = (TextView) rootView.findViewById(R.id.height_view);
		heightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeInfomationDialog changeInfomation = ChangeInfomationDialog.newInstance("change_height_flag", null,
						height);
				changeInfomation.show(getSupportFragmentManager(), "dialog");
				changeInfomation.setOnCompleteListener(new ChangeInfomationDialog.OnCompleteListener() {

					@Override
					public void onComplete(String flag, Object object) {
						// Accepts a result only for the height flag and only when it is non-null;
						// the dialog returns the height as a bare number string.
						if ("change_height_flag".equals(flag) && object != null) {
							height = (String) object;
							heightView.setText(height + "cm");
						}
					}
				});
			}
		});

		final TextView incomeView = (TextView) rootView.findViewById(R.id.income_view);
		incomeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current income goes to the dialog as the id of an IdNamePair; the chosen
				// pair's id is stored and its name is displayed.
				IdNamePair idNamePair = new IdNamePair();
				idNamePair.setId(income);
				ChangeInfomationDialog changeInfomation = ChangeInfomationDialog.newInstance("change_income_flag",
						idNamePair, "");
				changeInfomation.show(getSupportFragmentManager(), "dialog");
				changeInfomation.setOnCompleteListener(new ChangeInfomationDialog.OnCompleteListener() {

					@Override
					public void onComplete(String flag, Object object) {
						// The instanceof test also rules out null, so only a real pair replaces
						// income.
						if (object != null && object instanceof IdNamePair) {
							IdNamePair incomePair = (IdNamePair) object;
							income = incomePair.getId();
							incomeView.setText(incomePair.getName());
						}
					}
				});
			}
		});

		xiangqinEdit = (EditText) rootView.findViewById(R.id.object_edit);

		String[] oneArray = {
				getResources().getString(R.string.blind_one_text1),
				getResources().getString(R.string.blind_one_text2) };
		randomString = randomTagging(oneArray);
		saveField = randomDescribe;
		xiangqinEdit.setHint(randomString);
		xiangqinEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		xiangqinEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the box into objective; when the box is cleared, objective becomes "",
				// so publish falls back to randomString.
				if (s != null && s.length() > 0) {
					objective = s.toString();
				} else {
					objective = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Raises income to at least "3". For example, "4" stays "4", "2" becomes "3", and a
		// non-numeric value becomes "3".
		try {
			if (Integer.parseInt(income) < 3) {
				income = "3";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			income = "3";
		}
	}

	/**
	 * Inflates the tag layout and adds one styled TextView per child label, each using
	 * TagTextViewListener. A preselected child is written into the object box. The shared body is
	 * added last. The list must not be null; an empty list gives an empty tag group.
	 */
	private void setLayoutByRootOrSubLable(List<ChildLabel> childLabels, ChildLabel preChildLabel) {
		ViewStub viewStub = (ViewStub) findViewById(R.id.layout_3);
		rootView = viewStub.inflate();
		final TagAutoGroup taglayout = (TagAutoGroup) rootView.findViewById(R.id.tag_layout);
		final View ll_type_container = rootView.findViewById(R.id.ll_type_container);
		// Clears any views the layout already holds, so that only the child labels appear.
		taglayout.removeAllViews();
		taglayout.setVisibility(View.VISIBLE);
		// Starts true so that the block near the end shows the tags and then flips it to false,
		// which makes the first arrow click hide them.
		isShowTagLayout = true;
		for (int i = 0; i < childLabels.size(); i++) {
			TextView textView = (TextView) View.inflate(getApplicationContext(), R.layout.tag_item_layout, null);
			textView.setText(childLabels.get(i).getText());
			textView.setBackgroundResource(R.drawable.tag_item_bg_shape_4);
			textView.setTextColor(Color.parseColor("#EF8989"));
			taglayout.addView(textView);
			textView.setOnClickListener(new TagTextViewListener());
		}
		final EditText objectEdit = (EditText) rootView.findViewById(R.id.object_edit);
		if (preChildLabel != null) {
			// Text is set before the watcher is attached, so it does not fire here; childLabel is
			// therefore assigned directly.
			objectEdit.setText(preChildLabel.getText());
			childLabel = preChildLabel.getText();
		}

		objectEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text becomes childLabel. The hint goes back to saveField unless
				// the text equals the tag just tapped. A tag tap calls setDesc before writing the
				// tag into this box, so its tag-specific hint survives.
				if (s != null && s.length() > 0) {
					childLabel = s.toString();
					if (hasText(secondTag)) {
						if (!secondTag.equals(childLabel)) {
							yuehuiEdit.setHint(saveField);
						}
					} else {
						yuehuiEdit.setHint(saveField);
					}
				} else {
					// Clearing the box drops the sub-tag and any tag-derived description, and
					// restores the default hint, which randomDescribe also takes for publishing.
					childLabel = "";
					desc = "";
					randomDescribe = saveField;
					yuehuiEdit.setHint(saveField);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides both the tag group and its container based on the current flag,
				// swaps the arrow icon, then flips the flag for the next click.
				if (isShowTagLayout) {
					ll_type_container.setVisibility(View.VISIBLE);
					taglayout.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.edit_arrow_top);
				} else {
					ll_type_container.setVisibility(View.GONE);
					taglayout.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.edit_arrow);
				}
				isShowTagLayout = !isShowTagLayout;
			}
		});
		// Applies the initial shown state and flips the flag, so the first arrow click hides the
		// tags.
		if (isShowTagLayout) {
			taglayout.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.edit_arrow_top);
			isShowTagLayout = !isShowTagLayout;
		}

		setBodyText();
	}

	/**
	 * Wires the lower part shared by every layout: the description box (50 characters), the place
	 * box (10 characters), the time row and the three spending options. rootView must already be
	 * inflated.
	 */
	private void setBodyText() {

		// The first build sets date and spending to their defaults ("我请客" maps to spending id
		// "1"); a rebuild from onNewIntent keeps what the time view and spending row show.
		if (date == null) {
			date = "不限时间";
			spendingText = "我请客";
		}

		// yuehuiEdit is set here, so every caller that later sets its hint must call this method
		// first.
		yuehuiEdit = (EditText) rootView.findViewById(R.id.yuehui_edit);
		yuehuiEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
		yuehuiEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					desc = s.toString();
				} else {
					desc = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		placeEdit = (EditText) rootView.findViewById(R.id.place_edit);
		placeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		placeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() > 0) {
					place = s.toString();
				} else {
					place = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		View yuehuiTimeLayout = rootView.findViewById(R.id.yuehui_time_layout);
		timeView = (TextView) rootView.findViewById(R.id.time_view);
		yuehuiTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Derives the dialog mode from the current date: "不限时间" gives 1, "任意周末" gives 2,
				// and anything else, such as a picked date, gives 3. Only the first two update the
				// fallback value.
				if ("不限时间".equals(date)) {
					type = 1;
					preTimeViewValue = "不限时间";
				} else if ("任意周末".equals(date)) {
					preTimeViewValue = "任意周末";
					type = 2;
				} else {
					type = 3;
				}
				YuehuiDialog.getInstance(type).show(getSupportFragmentManager(), "dialog");
			}
		});

		// The selection listener is registered through getInstance(1).
		YuehuiDialog.getInstance(1).setSelectorItemListener(new YuehuiDialog.SelectorItemListener() {

			@Override
			public void selectorItem(String text) {
				if ("指定日期".equals(text)) {
					YuehuiTimeDialog dialogTimeDialog = new YuehuiTimeDialog();
					dialogTimeDialog.show(getSupportFragmentManager(), "dialog");
					dialogTimeDialog.setYuefenTimeDismissListener(PublishYuehuiThememDetailActivity.this);
					dialogTimeDialog.setItemSelectorListener(new YuehuiTimeDialog.ItemSelectorListener() {

						@Override
						public void itemSelector(StringBuffer buffer) {
							timeView.setText(buffer.toString());
							date = buffer.toString();
						}
					});
				}
				timeView.setText(text);
				date = text;
			}
		});

		TextView entertainView1 = (TextView) rootView.findViewById(R.id.entertain_view_1);
		entertainView1.setOnClickListener(new EntertainClick());

		TextView entertainView2 = (TextView) rootView.findViewById(R.id.entertain_view_2);
		entertainView2.setOnClickListener(new EntertainClick());

		TextView entertainView3 = (TextView) rootView.findViewById(R.id.entertain_view_3);
		entertainView3.setOnClickListener(new EntertainClick());

	}

	/**
	 * Marks one spending option. It greys the parent's TextView children from the last index down
	 * to index 1, leaving index 0 as it is, then darkens the tapped view and stores its text. It
	 * does nothing unless the parent is a LinearLayout.
	 */
	class EntertainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ViewParent parent = v.getParent();
			if (parent instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) parent;
				for (int i = layout.getChildCount() - 1; i > 0; i--) {
					if (layout.getChildAt(i) instanceof TextView) {
						TextView textView = (TextView) layout.getChildAt(i);
						textView.setTextColor(Color.parseColor("#acacac"));
					}

				}
				((TextView) v).setTextColor(Color.parseColor("#282828"));
				spendingText = ((TextView) v).getText().toString();
			}
		}
	}

	class TagTextViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets every sibling tag to the unselected style, then handles the tapped tag.
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
				for (int i = 0; i < group.getChildCount(); i++) {
					View view = group.getChildAt(i);
					if (view instanceof TextView) {
						TextView textView = (TextView) view;
						textView.setBackgroundResource(R.drawable.tag_item_bg_shape_4);
						textView.setTextColor(Color.parseColor("#EF8989"));
					}
				}

				TextView tagText = (TextView) v;
				// Recorded before the object box is updated, so the box's watcher sees a matching
				// text and keeps the tag-specific hint.
				secondTag = tagText.getText().toString();
				// Compares the tag text with resource strings for the current category and, on a
				// match, picks one of two descriptions through setDesc. A tag with no match leaves
				// desc unchanged.
				if (mGridId == LABEL_ID_0) {
					if (getResources().getString(R.string.other_two_cards).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.other_two_cards1),
								getResources().getString(R.string.other_two_cards2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.other_two_game).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.other_two_game1),
								getResources().getString(R.string.other_two_game2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.other_two_photograph).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.other_two_photograph1),
								getResources().getString(R.string.other_two_photograph2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.other_two_street).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.other_two_street1),
								getResources().getString(R.string.other_two_street2) };
						setDesc(descriptions);
					}
				} else if (mGridId == LABEL_ID_1) {
					if (getResources().getString(R.string.chat_two_worry).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.chat_two_worry1),
								getResources().getString(R.string.chat_two_worry2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.chat_two_tea).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.chat_two_tea1),
								getResources().getString(R.string.chat_two_tea2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.chat_two_idle).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.chat_two_idle1),
								getResources().getString(R.string.chat_two_idle2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.chat_two_coffee).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.chat_two_coffee1),
								getResources().getString(R.string.chat_two_coffee2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.chat_two_pedrero).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.chat_two_pedrero1),
								getResources().getString(R.string.chat_two_pedrero2) };
						setDesc(descriptions);
					}
				} else if (mGridId == LABEL_ID_2) {
					if (getResources().getString(R.string.exercise_two_walk).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_walk1),
								getResources().getString(R.string.exercise_two_walk2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_slimming).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_slimming1),
								getResources().getString(R.string.exercise_two_slimming2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_swimming).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_swimming1),
								getResources().getString(R.string.exercise_two_swimming2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_skating).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_skating1),
								getResources().getString(R.string.exercise_two_skating2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_ski).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_ski1),
								getResources().getString(R.string.exercise_two_ski2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_riding).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_riding1),
								getResources().getString(R.string.exercise_two_riding2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_billiards).equals(tagText.getText())) {

						String[] descriptions = {
								getResources().getString(R.string.exercise_two_billiards1),
								getResources().getString(R.string.exercise_two_billiards2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_badminton).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_badminton1),
								getResources().getString(R.string.exercise_two_badminton2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_fitness).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_fitness1),
								getResources().getString(R.string.exercise_two_fitness2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.exercise_two_running).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.exercise_two_running1),
								getResources().getString(R.string.exercise_two_running2) };
						setDesc(descriptions);
					}
				} else if (mGridId == LABEL_ID_3) {
					if (getResources().getString(R.string.travel_two_rim).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.travel_two_rim1),
								getResources().getString(R.string.travel_two_rim2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.travel_two_seaside).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.travel_two_seaside1),
								getResources().getString(R.string.travel_two_seaside2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.travel_two_sunrise).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.travel_two_sunrise1),
								getResources().getString(R.string.travel_two_sunrise2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.travel_two_distance).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.travel_two_distance1),
								getResources().getString(R.string.travel_two_distance2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.travel_two_mountain).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.travel_two_mountain1),
								getResources().getString(R.string.travel_two_mountain2) };
						setDesc(descriptions);
					}
				} else if (mGridId == LABEL_ID_4) {
					if (getResources().getString(R.string.eat_two_barbecue).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.eat_two_barbecue1),
								getResources().getString(R.string.eat_two_barbecue2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.eat_two_hotpot).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.eat_two_hotpot1),
								getResources().getString(R.string.eat_two_hotpot2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.eat_two_drink).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.eat_two_drink1),
								getResources().getString(R.string.eat_two_drink2) };
						setDesc(descriptions);
					} else if (getResources().getString(R.string.eat_two_dinner).equals(tagText.getText())) {
						String[] descriptions = {
								getResources().getString(R.string.eat_two_dinner1),
								getResources().getString(R.string.eat_two_dinner2) };
						setDesc(descriptions);
					}
				}

				((TextView) v).setBackgroundResource(R.drawable.tag_item_bg_shape_5);
				((TextView) v).setTextColor(getResources().getColor(R.color.white));
				// Writing the tag into the object box fires its watcher, which sets childLabel to
				// the tag text.
				EditText objectTextView = (EditText) rootView.findViewById(R.id.object_edit);
				objectTextView.setText(((TextView) v).getText());
				// Hides the tag group and its parent container after a pick and shows the down
				// arrow.
				group.setVisibility(View.GONE);
				((ViewGroup) group.getParent()).setVisibility(View.GONE);
				((ImageView) rootView.findViewById(R.id.image_view)).setImageResource(R.drawable.edit_arrow);
				// Flips the flag so the next arrow click shows the tags again.
				isShowTagLayout = !isShowTagLayout;
			}
		}
	}

	/**
	 * Sets both the hint and desc, so the suggested text is sent even if the user types nothing.
	 * Typing in the box later replaces desc through its watcher.
	 */
	private void setDesc(String[] descriptions) {
		String temp = randomTagging(descriptions);
		yuehuiEdit.setHint(temp);
		desc = temp;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResponeStart(String apiName) {
		// The loading dialog stays up until onSuccess or onFailure dismisses it.
		showLoadingDialog("正在发布约会...");
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		// Only a SendDatingResponse closes the page; any other object just dismisses the loading
		// dialog.
		if (object instanceof SendDatingResponse) {
			SendDatingResponse response = (SendDatingResponse) object;
			// A returned dating is stored on the current user and that user's dating count goes up
			// by one.
			if (response.getDating() != null) {
				YYApplication.getInstance().getCurrentUser().setDating(response.getDating());
				User user = YYApplication.getInstance().getCurrentUser();
				user.setDatingCount(user.getDatingCount() + 1);
			}
			if (response.getIsSucceed() == 1) {
				// Records the publish as labelName + "-" + childLabel. For example, label "A" with
				// child "B" gives "A-B", and a null childLabel gives "A-null".
				RecordDatingRequest request = new RecordDatingRequest(1, 2, labelName + "-" + childLabel);
				RequestApiData.getInstance().recordDating(request, null);
				// The invitation event needs both a non-empty user list and a known source.
				if (response.getListUser() != null && response.getListUser().size() > 0
						&& !TextUtils.isEmpty(dating_from)) {
					EventBusHelper.getDefault().post(
							new AKeySendInvitationDialogEvent(dating_from, response.getListUser(), response
									.getDatingId(), label));
				}
			}
			// The toast, the ChoosePublishDatingEvent and finish happen whatever isSucceed holds.
			Tools.showToast(response.getMsg());
			EventBusHelper.getDefault().post(new ChoosePublishDatingEvent(true));
			finish();
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// The page stays open with its entries, so the user can press publish again.
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}

	protected void showBackdialog() {
		String title = "提示";
		String message = "取消发布约会将不会保存之前编辑的内容，是否取消发布？";
		String sure = "";
		String ok = "确定";
		String cancel = "取消";
		// The dialog is built on every call but shown only when something would be lost.
		// Confirming calls onBackPressed, which closes the page.
		DialogFragment dialogFragment = CommonDiaLog.newInstance(6, new String[] { title,
				message, sure, ok, cancel }, new CommonDiaLog.DialogListener() {

			@Override
			public void onClickOk() {
				onBackPressed();
			}

			@Override
			public void onClickCancel() {

			}
		});

		// Leaves without asking only when this category's fields are all still empty, since
		// nothing typed is lost; otherwise it asks. Id 7 checks the wanted-partner text, id 5
		// description and place, and all others also the sub-tag.
		if (mGridId == LABEL_ID_7) {
			// For id 7 only the wanted-partner text counts; the description and place are ignored.
			if (hasText(objective)) {
				dialogFragment.show(getSupportFragmentManager(), "dialog");
			} else {
				onBackPressed();
			}
		} else if (mGridId == LABEL_ID_5) {
			if (!hasText(desc) && !hasText(place)) {
				onBackPressed();
			} else {
				dialogFragment.show(getSupportFragmentManager(), "dialog");
			}
		} else {
			if (!hasText(childLabel) && !hasText(desc) && !hasText(place)) {
				onBackPressed();
			} else {
				dialogFragment.show(getSupportFragmentManager(), "dialog");
			}
		}
	}

	/**
	 * Null and "" count as empty, while whitespace-only text counts as text.
	 */
	public boolean hasText(CharSequence str) {
		if (str != null && str.length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key to showBackdialog without calling super, so the page closes only
		// through onBackPressed there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackdialog();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// type 1：不限时间 2：任意周末 3：指定日期

	int type = 0;

	@Override
	public void updateTimeViewText() {
		// Runs when the date picker closes. If the view still reads "指定日期", no date was picked, so
		// both the view and date go back to the previous fixed choice.
		if ("指定日期".equals(timeView.getText().toString())) {
			date = preTimeViewValue;
			timeView.setText(preTimeViewValue);
		}
	}

	/**
	 * Re-reads the same extras as onCreate ("from" only when given) and rebuilds the page for the
	 * new label.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		label = (Label) intent.getSerializableExtra("object");
		movie = (Movie) intent.getSerializableExtra("content");
		// 报名来源 (the movie list may come back without it: keep the one this page was opened with)
		if (intent.getSerializableExtra("from") != null) {
			// An absent "from" keeps the source the page was opened with.
			dating_from = (String) intent.getSerializableExtra("from");
		}
		// Rebuilds with the new label and movie. Because date is already set, setBodyText keeps
		// the chosen time and spending instead of resetting them.
		updateViewAndData();
		super.onNewIntent(intent);
	}
}
