/*
 * Shows the current user's own published datings in a pull-to-refresh list, 20 at a time. Every
 * load goes through requestData, which advances pageNum and sends the request with this activity
 * as the callback. onSuccess takes the page number back from the response, then replaces the
 * adapter's data for page 1 or appends it for later pages. isRefresh chooses between stopping the
 * pull header and showing a loading dialog. isNotData and totalCount decide whether pulling up for
 * more stays enabled.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Dating;
import com.app.model.request.GetUserDatingRequest;
import com.app.model.response.GetUserDatingResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.MyDatingListAdapter;
import com.app.util.Tools;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.util.List;

public class MyDatingListActivity extends YYBaseActivity implements PullRefreshListView.IXListViewListener,
        NewHttpResponeCallBack {

    private PullRefreshListView mListView;
    private MyDatingListAdapter mAdapter;
    private View emptyView;
    private boolean isRefresh = false;
    private boolean isNotData = false;

    /**
     * 已经请求到的页面数
     */
    private int pageNum;
    /**
     * Sent with every request; onSuccess compares totalCount with the adapter count to decide
     * whether another page exists.
     */
    private int pageSize = 20;

    /**
     * 总条数
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dating_list_activity_layout);
        setActionBar();
        initView();
        // The first load runs with isRefresh false, so onResponeStart shows the blocking loading
        // dialog instead of the pull header.
        requestData();
    }

    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.action_bar);
        actionBarFragment.setTitleName("我发布的约会");
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector,
                new ActionBarFragment.IActionBarLeftOnClickListener() {

            @Override
            public void onClick(View view) {
                UmsAgent.onCBtn(mContext, "btnBack");
                finish();
            }
        });
    }

    private void initView() {
        mListView = (PullRefreshListView) findViewById(R.id.list_view);
        mListView.setPullRefreshEnable(true);
        // Pull-up loading stays off until onSuccess finds totalCount larger than the number of
        // items shown.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        // The adapter starts with no list; onSuccess fills it through setList or addList.
        mAdapter = new MyDatingListAdapter(null);
        mListView.setAdapter(mAdapter);
        emptyView = findViewById(R.id.text_view);
        // Tapping the empty-state view reloads from page 1 through onRefresh, which hides the view
        // again.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    private void requestData() {
        // Incremented before sending, so the first call asks for page 1. onFailure decrements it
        // back, and onSuccess overwrites it with the page number the server reports.
        pageNum++;
        RequestApiData.getInstance().getUserDating(
                new GetUserDatingRequest(YYApplication.getInstance().getCurrentUser().getId(), pageNum, pageSize),
                GetUserDatingResponse.class, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        if (mListView != null)
            mListView.setVisibility(View.VISIBLE);

        // Reset to 0 so requestData asks for page 1, which onSuccess treats as a replace rather
        // than an append.
        pageNum = 0;
        isRefresh = true;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // A previous response with no items set isNotData. This pull only reports that, turns
        // pull-up loading off and clears the flag, without sending a request.
        if (isNotData) {
            Tools.showToast("亲，没有更多内容了哦~");
            mListView.setPullLoadEnable(false);
            isNotData = false;
        } else {
            isRefresh = false;
            requestData();
        }
    }

    @Override
    public void onResponeStart(String apiName) {
        if ("/dating/getUserDating".equals(apiName)) {
            if (isRefresh == false) {
                showLoadingDialog("正在获取约会列表");
            }
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();
        if ("/dating/getUserDating".equals(apiName)) {
            if (object instanceof GetUserDatingResponse) {
                GetUserDatingResponse res = (GetUserDatingResponse) object;
                // Taking pageNum from the response makes the next requestData ask for the page
                // after the one actually returned.
                totalCount = res.getTotalCount();
                pageNum = res.getPageNum();
                List<Dating> list = res.getListDating();

                if (list != null && list.size() > 0) {
                    if (pageNum == 1) {
                        mAdapter.setList(list);
                    } else {
                        mAdapter.addList(list);
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    isNotData = true;
                }

                if (isRefresh == true) {
                    mListView.stopRefresh();
                }
                mListView.stopLoadMore();

                // Only an empty first page swaps in the empty view. An empty later page leaves the
                // list as it is and only sets isNotData.
                if (pageNum == 1 && (res.getListDating() == null || res.getListDating().size() < 1)) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (mListView != null) {
                        mListView.setVisibility(View.GONE);
                    }
                }
                // With totalCount 45 and 20 items after page 1, 45 > 20 enables pulling up for
                // page 2. Once page 3 brings the count to 45, the check fails and the flag is left
                // as it was.
                if (totalCount > mAdapter.getCount()) {
                    mListView.setPullLoadEnable(true);
                }
            }
        }

    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        dismissLoadingDialog();
        Tools.showToast(strMsg);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Undoes the increment made in requestData.
        pageNum--;
    }

}
