/*
 * Shows the current user's bean currency balance and two purchase entries: one for buying the
 * currency and one for the monthly VIP membership. Each entry is a row layout with an inner text
 * view, and both share one click handler. Each entry opens a web page whose address comes from the
 * application's cached config info.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.PayUrlCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;

public class MyServiceActivity extends YYBaseActivity implements View.OnClickListener {

    private TextView writeLetters, doubi, doubiTitle;

    private YYApplication application;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_space_service_layout);
        application = YYApplication.getInstance();
        // Read once here and dereferenced in initView, so a current user must already be set when
        // this activity starts. The balance shown does not update while the activity stays open.
        user = application.getCurrentUser();
        setActionBar();
        initView();
    }

    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.my_service_action_bar_fragment);
        actionBarFragment.setTitleName(getResources().getString(R.string.str_my_space_serice));
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector,
                new ActionBarFragment.IActionBarLeftOnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBarFragment.setRightBtnVisible(View.GONE);
    }

    private void initView() {
        doubi = (TextView) findViewById(R.id.member_space_user_diploma);
        doubiTitle = (TextView) findViewById(R.id.doubi_title);
        writeLetters = (TextView) findViewById(R.id.member_space_user_write_letters);
        
        String doubiCountFormat = mContext.getString(R.string.str_doubi_title);
        // The string resource is a format pattern that receives the bean count as its single
        // argument.
        doubiTitle.setText(String.format(doubiCountFormat, user.getBeanCurrencyCount()));
        
        doubi.setOnClickListener(this);
        writeLetters.setOnClickListener(this);

        findViewById(R.id.user_diploma_layout).setOnClickListener(this);
        findViewById(R.id.user_write_letters_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The row and its inner text fall through to the same branch, so tapping either one opens
        // the bean purchase page.
        case R.id.user_diploma_layout:
        case R.id.member_space_user_diploma:
            UmsAgent.onCBtn(mContext, "myServiceDoubiRechangeClick");
            YYApplication application = YYApplication.getInstance();
            GetConfigInfoResponse res = application.getConfigInfo();
            // If the config info or its pay URL config is not loaded, the tap is only logged and
            // nothing opens.
            if (res != null) {
                PayUrlCfg cfg = res.getPayUrlCfg();
                if (cfg != null) {
                    showWebViewActivity(cfg.getBuyBeanUrl(), "购买约会币");
                }
            }
            break;
        // Same lookup as the branch above, but it opens the monthly purchase URL.
        case R.id.user_write_letters_layout:
        case R.id.member_space_user_write_letters:
            UmsAgent.onCBtn(mContext, "myServiceWriteLettersRechangeClick");
            // 跳到购买VIP界面
            YYApplication application2 = YYApplication.getInstance();
            GetConfigInfoResponse res2 = application2.getConfigInfo();
            if (res2 != null) {
                PayUrlCfg cfg = res2.getPayUrlCfg();
                if (cfg != null) {
                    showWebViewActivity(cfg.getBuyMonthlyUrl(), "VIP会员");
                }
            }
            break;

        default:
            break;
        }
    }

}
