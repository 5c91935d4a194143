/*
 * First page of female profile completion, titled "1/3", where the user picks liked dating types
 * from a grid. getConfigInfo delivers the labels, and its callback builds one unchecked LabelMode
 * per label and wires the grid and next button. Tapping a cell toggles its flag in labelModeList,
 * which the adapter shares by reference. The next button gathers the positions of checked items
 * and uploads them as tags. An upload success, or the back key, opens
 * MaleRegisterUploadImageActivity with the user's gender and finishes.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.DatingCfg;
import com.app.model.Label;
import com.app.model.LabelMode;
import com.app.model.request.UploadTagsRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.UploadTagsResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.net.NewHttpResponeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类描述：女生完善资料第一页 选择约会类型 <br>
 */
public class FemaleRegisterChooseDatingActivity extends YYBaseActivity implements NewHttpResponeCallBack {

	/**
	 * dynamically choose the dating
	 */
	private ArrayList<Label>		labelsList			= new ArrayList<Label>();
	/**
	 * Holds one entry per config label, in config order. The adapter holds this same list, and the
	 * indices sent to the server are positions in it.
	 */
	private ArrayList<LabelMode>	labelModeList		= new ArrayList<LabelMode>();

	/**
	 * gridView
	 */
	private MyAdapter				adapter;

	/**
	 * Assigned only inside initPublishType, after the config arrives. The grid listener reads it,
	 * but no cell can be tapped before it is set.
	 */
	private Button					nextStep;

	private YYApplication			application;

	/**
	 * Rebuilt on each next tap. It holds positions, not label ids: checking the first and third
	 * cells gives ["0", "2"].
	 */
	private ArrayList<String>		chosenLabelList		= new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.female_register_choose_dating_layout);
		application = YYApplication.getInstance();
		setActionBar();
		initView();
	}

	private void setActionBar() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.female_register_action_bar_fragment);
		actionBarFragment.setCenterName("1/3");
		actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		// The grid and next button get their adapter and listeners only in this callback; until it
		// runs, the button does nothing.
		application.getConfigInfo(this, new IGetConfigToDoCallBack() {

			@Override
			public void getConfigToDo(GetConfigInfoResponse configInfo) {
				initPublishType(configInfo);
			}
		});
	}

	private void initPublishType(GetConfigInfoResponse configInfo) {

		DatingCfg datingCfg = configInfo.getDatingCfg();
		// Replaced by the config list. If that is null or empty, no entries are built and the grid
		// stays empty.
		labelsList = datingCfg.getListLabel();
		if (labelsList != null && labelsList.size() > 0) {
			for (Label label : labelsList) {
				LabelMode labelMode = new LabelMode();
				labelMode.setId(label.getId());
				labelMode.setChecked(false);
				labelMode.setText(label.getText());
				labelModeList.add(labelMode);
			}
		}
		GridView gv = (GridView) findViewById(R.id.id_female_choose_dating_type_gridView);

		adapter = new MyAdapter(labelModeList);
		gv.setAdapter(adapter);
		// A color of 0 is fully transparent, so the default press highlight is hidden and only the
		// chosen icon marks a selection.
		gv.setSelector(new ColorDrawable(0));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LabelMode info = (LabelMode) parent.getAdapter().getItem(position);
				if (info != null) {
					// update the infomation of view
					if (info.isChecked()) {
						labelModeList.get(position).setChecked(false);
					} else {
						// Checking enables the button, but unchecking never disables it. An
						// all-unchecked state therefore reaches the click handler, which shows a
						// toast instead of sending.
						labelModeList.get(position).setChecked(true);
						nextStep.setClickable(true);
						nextStep.setBackgroundResource(R.drawable.btn_reg_next_selector);
					}
					// This passes the same list the adapter already holds, so the notify call is
					// what redraws the changed flags.
					adapter.setData(labelModeList);
					// notify data changes
					adapter.notifyDataSetChanged();
				}
			}
		});
		nextStep = (Button) findViewById(R.id.id_btn_female_register_chosen_dating_type);
		// Disabled until the first check, with the grey "unable" background.
		nextStep.setClickable(false);
		nextStep.setBackgroundResource(R.drawable.reg_btn_next_unable);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 獲取喜歡的label
				if (chosenLabelList != null) {
					// Cleared first so repeated taps do not send duplicate positions.
					chosenLabelList.clear();
				}
				for (int i = 0; i < labelModeList.size(); i++) {
					if (labelModeList.get(i).isChecked()) {
						chosenLabelList.add(i + "");
					}
				}

				if (chosenLabelList != null && chosenLabelList.size() > 0) {
					UploadTagsRequest uploadTagsRequest = new UploadTagsRequest();
					uploadTagsRequest.setLabelList(chosenLabelList);
					// 请求添加标签接口
					RequestApiData.getInstance().uploadTags(uploadTagsRequest, UploadTagsResponse.class, FemaleRegisterChooseDatingActivity.this);
				} else {
					Tools.showToast("请选择你喜欢的约会！");
				}
			}
		});
	}

	@Override
	public void onResponeStart(String apiName) {
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {

		if ("/user/uploadTags".equals(apiName) && object instanceof UploadTagsResponse) {
			UploadTagsResponse response = (UploadTagsResponse) object;

			// Navigation happens for any UploadTagsResponse. isSucceed only chooses which toast
			// follows.
			startActivity(new Intent(this, MaleRegisterUploadImageActivity.class).putExtra("gender", application.getCurrentUser().getGender()));
			finish();

			if (response.getIsSucceed() == 1) {
				Tools.showToast("保存成功");
			} else {
				Tools.showToast("保存失败");
			}
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// On failure the user stays on this page with the selections intact and can tap next
		// again.
		Tools.showToast(strMsg);
	}

	@Override
	public void onBackPressed() {
		// Back leads to the same next screen as a successful upload, but no tags are sent.
		super.onBackPressed();
		startActivity(new Intent(this, MaleRegisterUploadImageActivity.class).putExtra("gender", application.getCurrentUser().getGender()));
		finish();
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this empty list with the shared labelModeList, so getCount
		 * follows changes made to it.
		 */
		private List<LabelMode>	array	= new ArrayList<LabelMode>();

		public MyAdapter(ArrayList<LabelMode> labelModeList) {
			array = labelModeList;
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public LabelMode getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public void setData(ArrayList<LabelMode> labelModeList) {
			array = labelModeList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is created only when a cell is first inflated; recycled cells reuse the
			// holder cached in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FemaleRegisterChooseDatingActivity.this).inflate(R.layout.register_female_choose_dating_type_item_layout, null);
				holder.datingImg = (ImageView) convertView.findViewById(R.id.id_register_female_success_dating_img);
				holder.chosenDating = (ImageView) convertView.findViewById(R.id.id_register_female_success_dating_chosen_img);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.id_register_female_success_dating_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LabelMode label = array.get(position);
			if (label != null) {

				String labelId = label.getId();
				// Drawable by name: label id "4" gives "register_female_success_dating_4", with
				// the _1 drawable used when getIdentifier returns 0.
				String radioButtonIdName = "register_female_success_dating_" + labelId;
				int labelImgIds = getResources().getIdentifier(radioButtonIdName, "drawable", mContext.getPackageName());
				if (labelImgIds == 0) {
					holder.datingImg.setImageResource(R.drawable.register_female_success_dating_1);
				} else {
					holder.datingImg.setImageResource(labelImgIds);
				}

				holder.titleTxt.setText(label.getText());

				// Both branches are needed because a recycled cell keeps the overlay visibility
				// from its previous position.
				holder.chosenDating.setVisibility(label.isChecked() ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the image, chosen overlay and title views of one grid cell.
	 */
	public class ViewHolder {
		private ImageView	datingImg;
		private ImageView	chosenDating;
		private TextView	titleTxt;
	}
}
