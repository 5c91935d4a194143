/*
 * Shows the dates another user has published and lets the viewer invite that user to one of them.
 * onCreate reads the User from the "object" extra and requests that user's list. onSuccess,
 * onFailure and onResponeStart receive every request this screen sends and branch on the API path.
 * A tap on a list item either sends an invite at once or opens a message dialog that reports back
 * to this activity, so both routes end in sendMessage. The empty notice and pull refresh both go
 * through onRefresh, which shows the list again and repeats the request.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Dating;
import com.app.model.User;
import com.app.model.request.GetEffectualDatingRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendInviteRequest;
import com.app.model.response.GetEffectualDatingResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendInviteResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.adapter.TaDatingListAdapter;
import com.app.util.Tools;
import com.app.widget.dialog.InviteToTaDialog;
import com.app.widget.dialog.InviteToTaMessageDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.util.List;

public class TaDatingListActivity extends YYBaseActivity implements NewHttpResponeCallBack, PullRefreshListView.IXListViewListener
        , InviteToTaDialog.DismissClickListener, InviteToTaMessageDialog.SendMessageListener {

    /**
     * The user whose dates are listed; its id goes with every list request and with the plain
     * greeting in sendMessage.
     */
    private User mUser;
    
    private TaDatingListAdapter mAdapter;
    private PullRefreshListView mListView;
    private View emptyView;

    /**
     * Set by onRefresh; while true, list requests show no loading dialog and a successful list
     * closes the pull header.
     */
    private boolean isRefresh = false;
    private boolean isNotData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_dating_list_activity_layout);
        setActionBar();
        // Without a user there is nothing to request, so the activity closes before the list is
        // wired or requested.
        mUser = (User) getIntent().getSerializableExtra("object");
        if (mUser == null) {
            finish();
        } else {
            mListView = (PullRefreshListView) findViewById(R.id.list_view);
            mListView.setPullRefreshEnable(true);
            // Load-more stays off because each response is the full list and onLoadMore only shows
            // a notice.
            mListView.setPullLoadEnable(false);
            mListView.setXListViewListener(this);
            mListView.setDivider(null);
            emptyView = findViewById(R.id.text_view);
            // Tapping the empty notice retries through the same path as a pull refresh.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
            requestData();
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        RequestApiData.getInstance().getEffectualDating(new GetEffectualDatingRequest(mUser.getId())
                , GetEffectualDatingResponse.class, TaDatingListActivity.this);
    }

    /**
     * 设置顶部
     */
    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.action_bar);
        actionBarFragment.setTitleName("TA发布的约会");
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {

            @Override
            public void onClick(View view) {
                UmsAgent.onCBtn(mContext, "btnBack");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponeStart(String apiName) {
        // A list request shows a dialog only while isRefresh is false; invite requests always show
        // one; greetings show none here.
        if("/dating/getEffectualDating".equals(apiName) && !isRefresh) {
            showLoadingDialog("正在获取约会列表");
        } else if("/msg/sendInvite".equals(apiName)) {
            showLoadingDialog("正在约TA...");
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {
    }

    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();
        if ("/dating/getEffectualDating".equals(apiName)) {
            if (object instanceof GetEffectualDatingResponse) {
                GetEffectualDatingResponse response = (GetEffectualDatingResponse) object;
                List<Dating> list = response.getListDating();
                if (list != null && list.size() > 0) {
                    // The adapter is built on the first non-empty response only. Later responses,
                    // including pull refreshes, replace its list (each response is the whole list).
                    if (mAdapter == null) {
                        mAdapter = new TaDatingListAdapter(list, mUser);
                        mListView.setAdapter(mAdapter);
                        mAdapter.setBtnOnClick(new TaDatingListAdapter.BtnOnClick() {
                            @Override
                            public void onClick(int position, Dating object, User mUser) {
                                User currentUser = YYApplication.getInstance().getCurrentUser();
                                // When a current user exists and has gender 1, or has no VIP flag,
                                // no monthly flag and fewer than 20 beans, the invite goes
                                // straight to sendMessage with empty text and type 4. In every
                                // other case, including no current user, the message dialog opens
                                // first.
                                if (currentUser != null && (currentUser.getGender() == 1 || (currentUser.getIsVipUser() == 0 && currentUser.getIsMonthly() == 0 && currentUser.getBeanCurrencyCount() < 20))) {
                                    sendMessage("", object, 4);
                                } else {
                                    InviteToTaMessageDialog dialog = InviteToTaMessageDialog.newInstance(4, object);
                                    dialog.setMessageListener(TaDatingListActivity.this);
                                    dialog.show(getSupportFragmentManager());
                                }
                            }
                        });
                    } else {
                        mAdapter.setList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The header is closed only on refresh; the first load used the dialog
                    // dismissed at the top of this method.
                    if (isRefresh) {
                        mListView.stopRefresh();
                    }
                    mListView.stopLoadMore();
                    mListView.setPullLoadEnable(false);
                    if (response.getListDating() == null || response.getListDating().size() < 1) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (mListView != null) {
                            mListView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty or missing list hides the list view and shows the tap-to-retry
                    // notice.
                    isNotData = true;
                    mListView.stopRefresh();
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (mListView != null) {
                        mListView.setVisibility(View.GONE);
                    }
                }
            }
        } else if ("/msg/sayHello".equals(apiName)) {
            if (object instanceof SayHelloResponse) {
                SayHelloResponse response = (SayHelloResponse) object;
                // For greetings the server message is shown only when getIsSucceed returns 0.
                if (response.getIsSucceed() == 0) {
                    String msg = response.getMsg();
                    Tools.showToast(msg);
                }
            }
            dismissLoadingDialog();
        } else if ("/msg/sendInvite".equals(apiName)) {
            if (object instanceof SendInviteResponse) {
                SendInviteResponse response = (SendInviteResponse) object;
                // For invites the server message is shown only when getIsSucceed returns 1; the
                // dialog was already dismissed at the top.
                if (response.getIsSucceed() == 1) {
                    String msg = response.getMsg();
                    Tools.showToast(msg);
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // Any failing request closes the dialog and shows the message from the failure callback;
        // a failed list request also closes the refresh header.
        dismissLoadingDialog();
        Tools.showToast(strMsg);
        if ("/dating/getEffectualDating".equals(apiName)) {
            mListView.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
        isRefresh = true;
        requestData();
    }

    @Override
    public void onLoadMore() {
        Tools.showToast("亲，没有更多内容了哦~");
        mListView.setPullLoadEnable(false);
        isNotData = false;
    }

    @Override
    public void dismiss(int type, Dating object) {
        InviteToTaMessageDialog dialog = null;
        if (type == 1) {
            dialog = InviteToTaMessageDialog.newInstance(4, object);
            dialog.show(getSupportFragmentManager());
        } else if (type == 2) {
            dialog = InviteToTaMessageDialog.newInstance(5, object);
            dialog.show(getSupportFragmentManager());
        } else if (type == 3) {
            startActivity(new Intent(mContext, ChoosePublishDatingTypeActivity.class));
        }
        if (dialog != null) {
            dialog.setMessageListener(this);
        }
    }

    @Override
    public void sendMessage(String text, Object object, int type) {
        // A null object means no date was chosen, so a greeting with code 3 goes to the listed
        // user. Otherwise the invite goes to the date's owner, carrying the date id as a string
        // and the typed message.
        if (object == null) {
            SayHelloRequest request = new SayHelloRequest(mUser.getId(), 3);
            RequestApiData.getInstance().sayHello(request, SayHelloResponse.class, this);
        } else {
            Dating dating = ((Dating) object);
            String id = dating.getUserBase().getId();
            SendInviteRequest request = new SendInviteRequest(id, dating.getId() + "", text);
            RequestApiData.getInstance().sendInvite(request, SendInviteResponse.class, this);
        }
    }
}
