/*
 * Shows a grid of dating-type labels taken from the app config, and opens the matching publish
 * screen when one is tapped. The config arrives through the application's getConfigInfo callback,
 * which fills the grid through setDating4PublishType. labelsList is shared by the adapter and the
 * tap handling, so a changed checked flag shows on the next refresh. A tap ends in startView,
 * which starts the next activity with the Label and the "from" value received in the intent, then
 * finishes this screen.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.listener.IGetConfigToDoCallBack;
import com.app.model.DatingCfg;
import com.app.model.Label;
import com.app.model.request.RecordDatingRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChoosePublishDatingTypeActivity extends YYBaseActivity {

	private YYApplication application;
	private ArrayList<Label> labelsList = new ArrayList<Label>();
	private DatingAdapter adapter;
	private String dating_from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "from" extra is cast to String and passed on unchanged to whichever screen startView
		// opens; it is null if the caller set no such extra.
		dating_from = (String) getIntent().getSerializableExtra("from");
		
		// The root view is kept in a local so the same view can receive the translate animation
		// below.
		View view = View.inflate(getApplicationContext(),
				R.layout.publish_dating_layout, null);
		setContentView(view);
		
		application = YYApplication.getInstance();
		
		initView();
		
		Animation translateAnim = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.translate_1);
		view.setAnimation(translateAnim);
		translateAnim.start();
		
		// The request is sent with a null callback, so its result is never handled here; it is
		// sent on every onCreate, including when the activity is recreated.
		RecordDatingRequest requestObj = new RecordDatingRequest(2, 1, "");
		RequestApiData.getInstance().recordDating(requestObj, null);
	}
	
	private void initView() {
		
		ImageView will_publish_dating_close_img = (ImageView) findViewById(R.id.close_dialog);
		will_publish_dating_close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Animation rotateAnim = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.rotate_1);
		will_publish_dating_close_img.setAnimation(rotateAnim);
		rotateAnim.start();
		
		// The grid gets its adapter only inside this callback, so the labels appear only when the
		// config result is delivered.
		application.getConfigInfo(this, new IGetConfigToDoCallBack() {
			@Override
			public void getConfigToDo(GetConfigInfoResponse data) {
				setDating4PublishType(data);
			}
		});
	}
	
	/**
	 * The grid is built only when the config has a DatingCfg and that config's label list is
	 * non-null; otherwise the grid stays empty and has no click handling. labelsList is replaced
	 * by the config's own list, which the adapter then wraps.
	 */
	public void setDating4PublishType(GetConfigInfoResponse data) {
		DatingCfg datingCfg = data.getDatingCfg();
		if (datingCfg != null) {
			labelsList = datingCfg.getListLabel();
			if (labelsList != null) {
				GridView gv = (GridView) findViewById(R.id.id_choose_dating_type_gridView);
				adapter = new DatingAdapter(labelsList);
				gv.setAdapter(adapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Label info = (Label) parent.getAdapter().getItem(position);
						if (info != null) {
							if (info.isChecked()) {
								labelsList.get(position).setChecked(true);
							} else {
								labelsList.get(position).setChecked(false);
							}
							adapter.setData(labelsList);
							adapter.notifyDataSetChanged();
						}
						// The tapped position indexes both the adapter and labelsList, because the
						// adapter holds the same list object.
						startView(parent, position);
					}
				});
			}
		}
	}
	
	/**
	 * Keeps a reference to the list it is given rather than a copy, so checked flags changed on
	 * labelsList appear after notifyDataSetChanged.
	 */
	class DatingAdapter extends BaseAdapter {
		private List<Label> array;

		public DatingAdapter(List<Label> array){
			this.array = array;
		}
		
		public void setData(List<Label> array){
			this.array = array;
		}
		
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Label getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row; convertView is not reused.
			View view = LayoutInflater.from(ChoosePublishDatingTypeActivity.this).inflate(R.layout.publish_dating_layout_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.id_publish_dating_item_img);
			TextView txt = (TextView) view.findViewById(R.id.id_publish_dating_item_text);
			
			Label itemData = array.get(position);
			txt.setText(itemData.getText());
			String labelId = itemData.getId();
			// The icon is chosen by building a drawable name from the label id; for id "3" this is
			// "dating_type_default_3", or "dating_type_checked_3" when checked. getIdentifier
			// looks the name up in this app's package at runtime, so each label id needs both
			// drawables.
			String checkedRadioButtonIdName = "dating_type_default_" + labelId;
			if(itemData.isChecked()){
				checkedRadioButtonIdName = "dating_type_checked_" + labelId;
			}
			int labelCheckedImgIds = getResources().getIdentifier(
					checkedRadioButtonIdName, "drawable",
					mContext.getPackageName());
			img.setImageResource(labelCheckedImgIds);
			return view;
		}
	}
	
	/**
	 * Flips the tapped label's checked flag and refreshes the grid. It then starts the next screen
	 * with the Label as "object" and dating_from as "from". Id "5" goes to the movie list, and any
	 * other id goes to the theme detail screen. This screen finishes afterwards.
	 */
	private void startView(AdapterView<?> parent, int position) {
		Label info = (Label) parent.getAdapter().getItem(position);
		if (info != null) {
			if (info.isChecked()) {
				labelsList.get(position).setChecked(false);
			} else {
				labelsList.get(position).setChecked(true);
			}
			adapter.notifyDataSetChanged();
			if("5".equals(info.getId())){
				startActivity(new Intent(mContext, YuehuiMovieListActivity.class).putExtra("object", info).putExtra("from", dating_from));
			}else{
				startActivity(new Intent(mContext, PublishYuehuiThememDetailActivity.class).putExtra("object", info).putExtra("from", dating_from));
			}
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// dating_from is updated before super runs, so a tap after the new intent forwards the new
		// "from" value.
		dating_from = (String) intent.getSerializableExtra("from");
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
