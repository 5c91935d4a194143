/*
 * Lists the signed-in user's tonight chat partners from the local message box database, filling it
 * from the server when needed. initData asks the database whether the box was initialised. If not,
 * the server is asked for page 1 of 200 entries, which onSuccess saves and then rereads; if so,
 * the database is read at once. Reads go through getMsgBoxList, which fetches a total count and
 * then 20 rows per page and hands the rows to onSuccess under the same API path as the server
 * call, so onSuccess branches on the object type. Pull refresh goes to the server, load more reads
 * the next database page, and a RefreshMsgBoxEvent rereads from page 1.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.model.MsgBox;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.GetMsgBoxListRequest;
import com.app.model.response.GetMsgBoxListResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.TonightLetterListAdapter;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TonightChatterListActivity extends YYBaseActivity implements PullRefreshListView.IXListViewListener, NewHttpResponeCallBack {

    private RelativeLayout relative;
    private PullRefreshListView listView;
    private TextView emptyView;
    /**
     * Held so the database and network callbacks can reach the activity and check isFinishing
     * before touching views.
     */
    private TonightChatterListActivity mActivity;
    /**
     * Set by a pull refresh so the next server request skips the loading dialog; onResponeStart
     * clears it again.
     */
    private boolean isRefresh = false;
    private View headerView;
    /**
     * True while headerView is attached to the list; each add and removal flips it, so the header
     * is never added or removed twice.
     */
    private boolean isAddHeaderView = false;
    private TonightLetterListAdapter adapter;
    /**
     * Current database page, starting at 1; reset to 1 by every initial load and refresh, and
     * raised by one for each load-more.
     */
    private int pageNum = 1;
    /**
     * Page size for the server request; database reads use localPageSize instead.
     */
    public static final int pageSize = 200;
    private int localPageSize = 20; //分页每页的条数
    /**
     * Entry count from the last count query, compared with the adapter count to decide whether
     * load-more stays on.
     */
    private int totalCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tonight_chatter_list);
        // Registration lets onEventMainThread receive RefreshMsgBoxEvent until onDestroy.
        EventBusHelper.getDefault().register(this);
        mActivity = this;
        initActionBar();
        initView();
        initData();
    }


    private void initActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) this.getSupportFragmentManager().findFragmentById(
                R.id.message_chat_list_action_bar_fragment);
        actionBarFragment.setTitleBackground(R.color.uy_title_bar_bg);
        actionBarFragment.setLeftBtnImage(R.drawable.uy_actionbar_back, new ActionBarFragment.IActionBarLeftOnClickListener() {

            @Override
            public void onClick(View view) {
                UmsAgent.onCBtn(mContext, "btnBack");
                finish();
            }
        });
        actionBarFragment.setTitleName("今夜聊友");
        actionBarFragment.setTitleNameStyle(R.style.uy_name_style);
    }

    public void initView() {
        listView = (PullRefreshListView) findViewById(R.id.list_view);
        relative = (RelativeLayout) findViewById(R.id.relative);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setPullLoadFooterView(false);
        listView.setXListViewListener(this);
        listView.setDivider(null);
        emptyView =  (TextView) findViewById(R.id.msg_empty);
        // The header reuses the empty layout with the no-personal text. It starts invisible, so it
        // takes space but shows nothing until showNoDataTips makes it visible.
        headerView = View.inflate(mContext, R.layout.empty_layout, null);
        headerView.setVisibility(View.INVISIBLE);
        TextView headerViewEmptyView = (TextView) headerView.findViewById(R.id.msg_empty);
        headerViewEmptyView.setText(getResources().getString(R.string.str_no_personal));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UmsAgent.onCBtn(mContext,"listItemClick");
                // getItemAtPosition accounts for the header, so the position is resolved through
                // the parent and not used as an adapter index. Only MsgBox items of type 2 with a
                // user open the chat screen, tagged as coming from this list.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MsgBox) {
                    MsgBox message = (MsgBox) item;
                    if (message.getItemType() == 2) {
                        UserBase userBase = message.getUserBase();
                        if (userBase != null) {
                            Intent intent = new Intent(mContext, MessageContentActivity.class);
                            intent.putExtra("from", "tonightChatterList");
                            intent.putExtra("userBase", userBase);
                            intent.putExtra("isShowMsgGuide", message.getIsShowMsgGuide());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The header must be attached before setAdapter, since older ListView versions refuse
        // headers added afterwards, so both happen together here.
        if (adapter == null) {
            adapter = new TonightLetterListAdapter();
            addHeaderView();
            listView.setAdapter(adapter);
        }

    }

    private void initData() {
        // Builds the adapter only if initView did not.
        if (adapter == null) {
            adapter = new TonightLetterListAdapter();
            addHeaderView();
            listView.setAdapter(adapter);
        }
        RenmeVoDb db = RenmeVoDb.getInstance();
        db.isInitMsgBox(new RenmeVoDb.IGetDBCallBack<Boolean>() {

            @Override
            public void callBack(Boolean result) {
                if (LogUtils.DEBUG) {
                    LogUtils.e("isInitMsgBox初始化信箱状态： " + result);
                }
                // Both branches start from the first page.
                pageNum = 1;
                if (!result) {
                    // For an uninitialised box the server fills it; onSuccess then saves the
                    // entries and rereads them through getMsgBoxList.
                    RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(pageNum, pageSize), GetMsgBoxListResponse.class, mActivity);
                } else {
                    getMsgBoxList();
                }
            }
        });
    }

    private void addHeaderView() {
        emptyView.setVisibility(View.GONE);
        User user = YYApplication.getInstance().getCurrentUser();
        if (user != null) {
            // The header is added only for a user with gender 0, on page 1, when none is attached
            // and the adapter is still empty, that is, before any rows arrive.
            if (user.getGender() == 0 && pageNum == 1 && isAddHeaderView == false && adapter.getCount() < 1) {
                listView.addHeaderView(headerView);
                isAddHeaderView = !isAddHeaderView;
            }
        }
    }

    /**
     * 从数据库按页加载记录，每页20条
     */
    private void getMsgBoxList() {
        RenmeVoDb db = RenmeVoDb.getInstance();
        // Without a current user nothing is read and no callback runs.
        UserBase userBase = YYApplication.getInstance().getCurrentUser();
        if (userBase != null) {
            db.getTonightMsgBoxTotalCount(new RenmeVoDb.IGetDBCallBack<Integer>() {

                @Override
                public void callBack(Integer result) {
                    if (result != null) {
                        totalCount = result;
                        if (LogUtils.DEBUG) {
                            LogUtils.e("getMsgBoxList 1 getMsgBoxTotalCount " + totalCount + ", pageNum " + pageNum + "////////////////////////////////////////////////////");
                        }
                        // A zero count stops the spinners and the loading dialog and shows the notice. The
                        // empty view shows only if the header is not standing in for it.
                        if (totalCount > 0) {
                            // Rows for pageNum come back through onSuccess as an ArrayList, the
                            // same path as every other database read.
                            db.getTonightMsgBoxList(pageNum, localPageSize, new RenmeVoDb.IGetDBCallBack<List<MsgBox>>() {
                                @Override
                                public void callBack(List<MsgBox> result) {
                                    onSuccess("/msg/getMsgBoxList", result);
                                }
                            });
                        } else {
                            onLoad();
                            dismissLoadingDialog();
                            showNoDataTips();
                            if (adapter.getCount() < 1 && isAddHeaderView == false) {
                                emptyView.setText(getResources().getString(R.string.str_no_personal));
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setOnClickListener(null);
                            }
                        }
                    } else {
                        //返回数据为null，设置空视图
                        onLoad();
                        // A null count gets the same empty-view rule as a zero count, without
                        // dismissing the dialog.
                        if (adapter.getCount() < 1 && isAddHeaderView == false) {
                            emptyView.setText(getResources().getString(R.string.str_no_personal));
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setOnClickListener(null);
                        }
                    }
                }
            });
        }
    }

    private void showNoDataTips() {
        // With the header attached, its text is shown inside the list and the separate empty view
        // is hidden. Otherwise the empty view shows only when the adapter has no rows, and its
        // click listener is removed so tapping it does nothing.
        if (isAddHeaderView) {
            headerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            if (adapter.getCount() < 1 && isAddHeaderView == false) {
                if (mActivity != null) {
                    emptyView.setText(mActivity.getResources().getString(R.string.str_no_personal));
                }
                headerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(null);
            }
        }
    }

    private void onLoad() {
        // Closes both the refresh header and the load-more footer, whichever gesture started the
        // request.
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onRefreshData() {
        // Rereads page 1 from the database without a server call. The header is removed only once
        // rows exist, and the empty view is hidden until the read decides again.
        if (adapter == null) {
            if (mActivity != null) {
                adapter = new TonightLetterListAdapter();
            }
        }
        if (listView != null) {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
        }
        pageNum = 1;
        if (isAddHeaderView && adapter.getCount() > 0) {
            if (listView != null) {
                listView.removeHeaderView(headerView);
                isAddHeaderView = !isAddHeaderView;
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        getMsgBoxList();
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        onRefresh(false);
    }

    @Override
    public void onLoadMore() {
        //加载更多
        if (!Tools.isFastDoubleClick(1500)) {
            // Moves to the next database page only when the previous load-more was more than 1500
            // ms ago; otherwise the footer just closes and pageNum stays.
            pageNum += 1;
            getMsgBoxList();
        } else {
            listView.stopLoadMore();
        }
    }

    public void onRefresh(boolean showDialog) {
        // Pulls within 1000 ms of the last one are ignored; the header closes again.
        if (!Tools.isFastDoubleClick(1000)) {
            // Only callers passing true get a dialog; the pull gesture passes false and relies on
            // its header.
            if (showDialog) {
                if (mActivity != null) {
                    mActivity.showLoadingDialog("获取信箱数据中...");
                }
            }
            if (adapter == null) {
                if (mActivity != null) {
                    adapter = new TonightLetterListAdapter();
                }
            }
            if (listView != null) {
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
            }
            isRefresh = true;
            pageNum = 1;
            if (isAddHeaderView && adapter.getCount() > 0) {
                if (listView != null) {
                    listView.removeHeaderView(headerView);
                    isAddHeaderView = !isAddHeaderView;
                }
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            // A refresh always asks the server for page 1 of 200; the result is saved and then
            // reread from the database.
            RequestApiData.getInstance().getMsgBoxList(new GetMsgBoxListRequest(pageNum, pageSize), GetMsgBoxListResponse.class, mActivity);
        } else if (listView != null) {
            listView.stopRefresh();
        }
    }

    @Override
    public void onResponeStart(String apiName) {
        if (mActivity != null) {
            if ("/msg/getMsgBoxList".equals(apiName)) {
                // When isRefresh is set, this request shows no dialog and the flag is cleared, so
                // it affects only one request.
                if (!isRefresh) {
                    mActivity.showLoadingDialog("获取今夜聊友数据...");
                } else {
                    isRefresh = false;
                }
            }
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {
    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // Results that arrive while the activity is finishing are dropped, and removeAsyncTask is
        // skipped for them too.
        if (mActivity != null && !mActivity.isFinishing()) {
            if ("/msg/getMsgBoxList".equals(apiName)) {
                if (object instanceof GetMsgBoxListResponse) {
                    GetMsgBoxListResponse lastResponse = (GetMsgBoxListResponse) object;
                    YYPreferences pref = YYPreferences.getInstance();
                    // The last time and message box id are stored before the list is checked, so
                    // an empty response still updates them.
                    pref.setMessageTime(lastResponse.getLastTime());
                    pref.setMessageBoxId(lastResponse.getLastMsgBoxId());
                    ArrayList<MsgBox> listMsgBoxs = lastResponse.getListMsgBox();
                    if (listMsgBoxs != null && listMsgBoxs.size() > 0) {
                        RenmeVoDb db = RenmeVoDb.getInstance();
                        // The screen shows the database copy, so rows are read back only after the
                        // save completes; the caller has already set pageNum to 1.
                        db.saveMessageBoxAsync(listMsgBoxs, new RenmeVoDb.ISaveOkListener() {
                            @Override
                            public void onSaveOk() {
                                //保存入库成功再从数据库重新读取入库后的数据
                                getMsgBoxList();
                            }
                        });
                    } else {
                        onLoad();
                        mActivity.dismissLoadingDialog();
                        //返回数据为空
                        showNoDataTips();
                    }
                } else if (object instanceof ArrayList) {
                    ArrayList<MsgBox> listMsgBoxs = (ArrayList<MsgBox>) object;
                    if (adapter == null) {
                        adapter = new TonightLetterListAdapter();
                    }
                    // Page 1 clears the adapter before setData, so a reread from the start does
                    // not keep old rows; later pages are passed in without clearing.
                    if (pageNum == 1) {
                        adapter.clearData();
                    }
                    adapter.setData(listMsgBoxs);
                    adapter.notifyDataSetChanged();

                    RenmeVoDb db = RenmeVoDb.getInstance();
                    // After each database read, the unread total over the whole box is posted as
                    // an UpdateMsgCountEvent.
                    db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
                        @Override
                        public void callBack(Integer count) {
                            EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
                        }
                    });
                    //有数据时移除header“暂无数据”提醒信息
                    int adapterCount = adapter.getCount();
                    if (adapterCount > 0) {
                        if (isAddHeaderView && adapter.getCount() > 0) {
                            listView.removeHeaderView(headerView);
                            isAddHeaderView = !isAddHeaderView;
                        }
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    if (LogUtils.DEBUG) {
                        LogUtils.d("adapterCount " + adapterCount + ", totalCount " + totalCount);
                    }
                    // Example: a totalCount of 45 with 20 rows in the adapter leaves load-more on;
                    // once the adapter reports 45, it is turned off.
                    if (totalCount > adapterCount) {
                        listView.setPullLoadEnable(true);
                        listView.setPullLoadFooterView(true);
                    } else {
                        listView.setPullLoadEnable(false);
                        listView.setPullLoadFooterView(false);
                    }
                    onLoad();
                    mActivity.dismissLoadingDialog();
                    showNoDataTips();
                } else {
                    // Any other object type just stops the spinners and shows the no-data state.
                    onLoad();
                    mActivity.dismissLoadingDialog();
                    showNoDataTips();
                }
            }
            // The task for this path is removed after each result, whether the result came from
            // the server or the database.
            RequestApiData.getInstance().removeAsyncTask(this, apiName);
        }
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // Every failure shows the message from the callback and closes both spinners and the
        // dialog, leaving the list as it was.
        Tools.showToast(strMsg);
        onLoad();
        dismissLoadingDialog();
    }

    /**
     * Runs on the main thread through the event bus registration made in onCreate, so views can be
     * changed directly.
     */
    public void onEventMainThread(RefreshMsgBoxEvent event) {
        //信箱变化，刷新列表
        if (LogUtils.DEBUG) {
            LogUtils.e(" ouy_列表刷新信箱列表onRefreshData");
        }
        onRefreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBusHelper.getDefault().unregister(this);
    }
}
