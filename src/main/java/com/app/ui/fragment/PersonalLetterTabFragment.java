package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.ChangePersanolLetterTabEvent;
import com.app.event.RefreshMsgBoxAdvertEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.model.Advert;
import com.app.model.Search;
import com.app.model.UserBase;
import com.app.model.request.FilterUnreadRequest;
import com.app.model.response.GetMsgCommonResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.adapter.PersonalLetterTabFragmentAdapter;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.indicator.TabPageIndicator;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.net.NewHttpResponeCallBack;

import java.util.ArrayList;

/**
 * This is a message box with three tabs in a fixed order: notifications, private letters and
 * recent contacts. Several places cast fragmentsList.get(1) to PersonalLetterListFragment, so
 * index 1 must stay the letter list.
 */
public class PersonalLetterTabFragment extends MyFragment implements NewHttpResponeCallBack {
    private String[] tabContent = null;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager mPager;
    private TabPageIndicator indicator;
    private View rootView, adDividView;
    private boolean isChangePage;
    private ImageView adImageView;
    private Advert advert;
    private YYBaseActivity mActivity;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (YYBaseActivity) getActivity();
        // The fragment is registered from onCreate until onDestroy. Events can therefore arrive
        // while no view exists, which is why the handlers check for null.
        EventBusHelper.getDefault().register(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null)
                rootView = inflater.inflate(R.layout.personal_letter_tab_layout, container, false);
        } catch (Exception e) {
            e.printStackTrace();
            rootView = inflater.inflate(R.layout.personal_letter_tab_layout, container, false);
        }
        // A cached rootView may still be attached to the previous container. Adding it again
        // without detaching throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        adDividView = rootView.findViewById(R.id.ad_divid);
        return rootView;
    }

    @Override
    public boolean isSaveState() {
        return false;
    }

    @Override protected void onVisible(boolean isInit) {
        // The first visibility builds the tabs. Later visibilities refresh the letter list and
        // return to tab 1, and both paths reload the recommend list and ads.
        if (isInit)
            initView();
        else {
            if (fragmentsList != null) {
                try {
                    PersonalLetterListFragment fragment =
                            (PersonalLetterListFragment) fragmentsList.get(1);
                    fragment.refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // isChangePage marks this switch as programmatic, so onPageSelected skips the
            // tab-click statistics.
            isChangePage = true;
            if(indicator != null)
                indicator.setViewPager(mPager, 1);
            isChangePage = false;
        }
        loadData();
    }

    private void loadData() {
        RequestApiData.getInstance().getMsgCommon(GetMsgCommonResponse.class, this);
    }

    private void initView() {
        if (fragmentsList == null) {
            fragmentsList = new ArrayList<Fragment>();
        }
        fragmentsList.add(new NotificationFragment());// 通知
        fragmentsList.add(new PersonalLetterListFragment());// 私信
        fragmentsList.add(new RecentlyContactFragment());// 最近联系
        if (tabContent == null)
            tabContent = new String[]{
                    getResources().getString(R.string.str_notification_title),
                    getResources().getString(R.string.str_personal_letter_title),
                    getResources().getString(R.string.str_recently_contact_title)};
        ActionBarFragment actionBarFragment = ((ActionBarFragment) getChildFragmentManager()
                .findFragmentById(R.id.message_tab_action_bar_fragment));
        actionBarFragment.setTitleName(getResources().getString(R.string.str_tab_letter_box_text));
        actionBarFragment.setRightBtnImage(R.drawable.btn_refresh_selector,
                new ActionBarFragment.IActionBarRightBtnOnClickListener() {

                    @Override public void onClick(View view) {
                        UmsAgent.onCBtn(getActivity(), "btnRefresh");
                        onRefresh();
                    }
                });
        UserBase userBase = YYApplication.getInstance().getCurrentUser();
        // Only users whose gender is 1 get the "ignore unread" button.
        if (userBase != null && 1 == userBase.getGender()) {
            actionBarFragment.setLeftBtnStyle(R.style.title_bar_left_btn_style);
            actionBarFragment.setLeftBtnName("忽略未读", new ActionBarFragment.IActionBarLeftOnClickListener() {

                @Override public void onClick(View view) {
                    CommonDiaLog diaLog = CommonDiaLog.newInstance(8,
                            new String[] { "友情提示", "是否要忽略全部未读信件?" },
                            new CommonDiaLog.DialogListener() {

                                @Override public void onClickOk() {
                                    UmsAgent.onCBtn(getActivity(), "btnUnread");
                                    if (fragmentsList != null && fragmentsList.size() > 1) {
                                        final PersonalLetterListFragment fragment = (PersonalLetterListFragment) fragmentsList
                                                .get(1);
                                        if (fragment != null) {
                                            mActivity.showLoadingDialog("正在忽略未读消息");
                                            // The same value 6 goes to both the local filter and
                                            // the server request. The server is called only when
                                            // local rows actually changed.
                                            RenmeVoDb.getInstance().filterUnreadMsgBox(
                                                    6, new RenmeVoDb.IFilterOkListener() {

                                                        @Override public void onFilterOk(int filterCount) {
                                                            if (filterCount > 0) {
                                                                FilterUnreadRequest request =
                                                                        new FilterUnreadRequest(6);
                                                                RequestApiData.getInstance().filterUnread(request, null,
                                                                        PersonalLetterTabFragment.this);
                                                            }
                                                            // The refresh, the badge reset to 0 and the dialog
                                                            // dismissal happen even when nothing was filtered.
                                                            fragment.onRefreshData();
                                                            EventBusHelper.getDefault().post(new UpdateMsgCountEvent(0));
                                                            mActivity.dismissLoadingDialog();
                                                            Tools.showToast("已忽略全部未读");
                                                        }
                                                    });
                                        }
                                    }
                                }

                                @Override public void onClickCancel() {

                                }
                            });
                    diaLog.show(getActivity().getSupportFragmentManager());
                }
            });
        }
        adImageView = (ImageView) rootView.findViewById(R.id.ad_image_view);
        adImageView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                UmsAgent.onCBtn(mActivity, "advertisementIconClick");
                // advert stays null until getMsgCommon returns ads. The host must be a
                // HomeActivity for this cast.
                Advert.Tool.execAdvert(advert, view, (HomeActivity) getActivity());
            }
        });
        initData();
    }

    private void onRefresh() {
        if (mPager != null && fragmentsList != null) {
            int position = mPager.getCurrentItem();
            // This guards against a pager position beyond the list before indexing into it.
            if (position < fragmentsList.size()) {
                Fragment f = fragmentsList.get(position);
                if (f instanceof PersonalLetterListFragment) {
                    PersonalLetterListFragment fragment = (PersonalLetterListFragment) f;
                    fragment.onRefresh(true);
                    // Only the letter tab also reloads the recommend list and ads.
                    loadData();
                } else if (f instanceof NotificationFragment) {
                    NotificationFragment fragment = (NotificationFragment) f;
                    fragment.onRefresh();
                } else if (f instanceof RecentlyContactFragment) {
                    RecentlyContactFragment fragment = (RecentlyContactFragment) f;
                    fragment.onRefresh(true);
                }
            }
        }
    }

    public void initData() {
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        PersonalLetterTabFragmentAdapter adapter = new PersonalLetterTabFragmentAdapter(getChildFragmentManager());
        adapter.setData(tabContent, fragmentsList);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        indicator.setVisibility(View.VISIBLE);
        // The pager opens on tab 1, the private letters.
        indicator.setViewPager(mPager, 1);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrollStateChanged(int state) {

            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // Selecting tab 0 refreshes notifications even when the switch is programmatic.
                if (position == 0) {
                    onRefresh();
                }
                // Statistics are recorded only for user-driven tab changes, not for switches made
                // in onVisible.
                if (!isChangePage) {
                    String target = "";
                    switch (position) {
                        case 0:
                            target = "notificationTab";
                            break;
                        case 1:
                            target = "msgBoxTab";
                            break;
                        case 2:
                            target = "recentlyContactTab";
                            break;
                        default:
                            break;
                    }
                    UmsAgent.onCBtn(mActivity, target);
                    if (position > -1 && position < fragmentsList.size()) {
                        Fragment f = fragmentsList.get(position);
                        UmsAgent.onCome(mActivity, f);
                    }
                }
            }
        });
        // The initial unread count is posted as an event, so the badge on tab 1 updates through
        // onEventMainThread.
        RenmeVoDb.getInstance().getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {

            @Override public void callBack(Integer count) {
                EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
            }
        });
    }

    public void onEventMainThread(UpdateMsgCountEvent event) {
        if (event != null) {
            int msgCount = event.getMsgCount();
            if (indicator != null)
                indicator.showTabMsgCountView(1, msgCount, R.drawable.tab_msg_num_bg);
        }
    }

    public void onEventMainThread(RefreshMsgBoxAdvertEvent event) {
        if (event != null) {
            loadData();
        }
    }

    public void onEventMainThread(ChangePersanolLetterTabEvent event) {
        if (event != null && event.isChanged() && mPager != null && fragmentsList != null) {
            // A tab ID of zero or more switches tabs. A negative ID instead scrolls the current
            // letter list to the top.
            if (event.getTabId() > -1) {
                int position = event.getTabId();
                mPager.setCurrentItem(position);
            } else {
                int position = mPager.getCurrentItem();
                if (position > -1 && position < fragmentsList.size()) {
                    Fragment f = fragmentsList.get(position);
                    if (f instanceof PersonalLetterListFragment) {
                        PersonalLetterListFragment fragment = (PersonalLetterListFragment) f;
                        fragment.listTopAction();
                    }
                }
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBusHelper.getDefault().unregister(this);
    }

    @Override public void onResponeStart(String apiName) {

    }

    @Override public void onLoading(String apiName, long count, long current) {

    }

    @Override public void onSuccess(String apiName, Object object) {
        // Results that arrive after the activity is finishing are dropped without touching views.
        if(mActivity == null || mActivity.isFinishing())
            return;
        if("/msg/getMsgCommon".equals(apiName) && (object instanceof GetMsgCommonResponse) && fragmentsList != null) {
            GetMsgCommonResponse response = (GetMsgCommonResponse) object;
            ArrayList<Search> listUser = response.getListUser();
            PersonalLetterListFragment fragment = (PersonalLetterListFragment) fragmentsList.get(1);
            if(listUser != null)
                fragment.setRecommendList(listUser);
            else
                fragment.clearRecommendList();
            ArrayList<Advert> ads = response.getListAdvert();
            if(adImageView != null) {
                // Non-empty ads show the divider and bind the image. With no ads both the image
                // and the divider are hidden.
                if(ads != null && ads.size() > 0) {
                    adDividView.setVisibility(View.VISIBLE);
                    advert = Advert.Tool.bindAdView(ads, adImageView,
                            (int) mActivity.getResources().getDimension(R.dimen.yf_advertise_img_height), (HomeActivity) getActivity());
                } else {
                    adImageView.setVisibility(View.GONE);
                    adDividView.setVisibility(View.GONE);
                }
            }
        }
        // The task is removed for every API name, whether or not it matched above.
        RequestApiData.getInstance().removeAsyncTask(this, apiName);
    }

    @Override public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        RequestApiData.getInstance().removeAsyncTask(this, apiName);
    }

    private int dipToPixels(float dip) {
        // The result is truncated, not rounded. For example, 15dp at density 1.5 gives 22.5, which
        // becomes 22px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
        return (int) px;
    }
}
