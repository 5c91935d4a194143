/*
 * Lets the user pick a province and city and uploads them as the user's area. Provinces come from
 * YYDataPool, and selecting one reloads the city list for that province's id. save builds an Area
 * from the two selected positions and sends uploadMyInfo. On success the area is set on the user
 * passed in the intent, that user becomes the current user, and the screen closes.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.business.YYDataPool;
import com.app.model.Area;
import com.app.model.IdNamePair;
import com.app.model.User;
import com.app.model.request.UploadMyInfoRequest;
import com.app.model.response.UploadMyInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.yy.ui.fragment.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 写信前完善资料(发信 errType 11): extra "userBase" 当前用户；选所在省市，/setting/uploadMyInfo 保存
 */
public class PerfectInformationToLetter extends YYBaseActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * The adapters are built from these lists in the same order, so spinner positions index
	 * directly into provinces and citys.
	 */
	private Spinner provinceSpinner, citySpinner;
	private ArrayList<IdNamePair> provinces, citys;
	private User user;
	/**
	 * Built in save and applied to the user only after the server reports success.
	 */
	private Area area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_information_layout);
		// This user is updated and set as the current user once the save succeeds.
		user = (User) getIntent().getSerializableExtra("userBase");
		ActionBarFragment actionBar = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar);
		actionBar.setTitleName("完善资料");
		actionBar.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		provinces = YYDataPool.getInstance().getProvinces();
		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		provinceSpinner.setAdapter(getAdapter(provinces));
		// Each province selection rebuilds the city spinner through onItemSelected.
		provinceSpinner.setOnItemSelectedListener(this);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private ArrayAdapter<String> getAdapter(List<IdNamePair> pairs) {
		ArrayList<String> names = new ArrayList<String>();
		// One name per pair, in order, so spinner position i stands for pairs.get(i).
		for (IdNamePair pair : pairs) {
			names.add(pair.getName());
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
	}

	/** 换了省就换城市列表 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Replaces both the city list and its adapter, so save reads cities of the province
		// selected last.
		citys = YYDataPool.getInstance().getCitys(provinces.get(position).getId());
		citySpinner.setAdapter(getAdapter(citys));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void save() {
		// citys stays null until a province selection has loaded a city list.
		if (citys == null) {
			Tools.showToast("请选择城市");
			return;
		}
		// For example, province position 2 and city position 0 read provinces.get(2) and
		// citys.get(0).
		int province = provinceSpinner.getSelectedItemPosition();
		int city = citySpinner.getSelectedItemPosition();
		area = new Area();
		// IdNamePair ids are strings and are parsed to int here; an id that is not numeric throws
		// NumberFormatException.
		area.setProvinceId(Integer.parseInt(provinces.get(province).getId()));
		area.setProvinceName(provinces.get(province).getName());
		area.setCityId(Integer.parseInt(citys.get(city).getId()));
		area.setCityName(citys.get(city).getName());
		// The request carries only the area.
		UploadMyInfoRequest request = new UploadMyInfoRequest();
		request.setArea(area);
		RequestApiData.getInstance().uploadMyInfo(request, UploadMyInfoResponse.class, this);
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在保存...");
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		dismissLoadingDialog();
		UploadMyInfoResponse response = (UploadMyInfoResponse) object;
		// The server's message is shown whether or not the save succeeded.
		Tools.showToast(response.getMsg());
		// Only isSucceed equal to 1 updates the user and closes the screen; otherwise the screen
		// stays open for another try.
		if (response.getIsSucceed() == 1) {
			user.setArea(area);
			YYApplication.getInstance().setCurrentUser(user);
			finish();
		}
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		dismissLoadingDialog();
		Tools.showToast(strMsg);
	}
}
