/*
 * Shows one chat conversation with the user whose UserBase arrives in the host activity's intent,
 * using the RenmeVoDb local store and the RequestApiData network layer. On creation it marks the
 * conversation read, counts the stored messages and registers for push broadcasts. Once the
 * activity exists it shows the first stored page, or asks the server for new messages if nothing
 * is stored. Each getMsgList reply is saved, page 1 is read back from the database and passed to
 * onSuccess again as a List, which refreshes the adapter and rearms a one-shot Handler poll.
 * Sending text or voice shows a local message at once, pauses polling and restarts it from the
 * send reply; pull-to-refresh pages older messages out of the database.
 */
package com.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.PayUrlCfg;
import com.app.model.UserBase;
import com.app.model.request.GetMsgListRequest;
import com.app.model.request.RecordMsgReadRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SendMsgRequest;
import com.app.model.request.SendVoiceMsgRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetMsgListResponse;
import com.app.model.response.RecordMsgReadResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SendMsgResponse;
import com.app.model.response.SendVoiceMsgResponse;
import com.app.ui.activity.MessageContentActivity;
import com.app.ui.activity.PerfectInformationToLetter;
import com.app.ui.adapter.MessageChatAdapter;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.widget.dialog.CommonDiaLog;
import com.yy.ui.BaseActivity;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.image.ImageUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.LoadingDialog;
import com.yy.widget.pullrefresh.PullRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户聊天主界面：用来显示聊天内容的Fragment页面
 * 
 */
public class MessageContenFragment extends Fragment implements PullRefreshListView.IXListViewListener, NewHttpResponeCallBack {

    private PullRefreshListView mListView;            // 自定义LIstView
    private View rootView;                            // 布局文件
    private MessageChatAdapter mAdapter;              // 显示消息列表的适配器
    private String mUid;                              // 聊天对象的ID
    /**
     * Sent with every getMsgList request. It is replaced by the database's last id on first load
     * and by each response's lastMsgId when that is non-empty, and it starts at "0" when neither
     * has supplied one.
     */
    private String lastMsgId = "0";                   // 最后一个Message信息的ID
    private UserBase mUserBase;                       // 聊天对象的个人信息
    /**
     * Set to true by startUpdateTimer and to false by closeUpdateTimer. onFailure reads it to
     * decide whether a failed getMsgList also shows the generic failure toast.
     */
    private boolean isAutoUpdateNewMessage = false;   // 是否开启了自动获取新消息
    /**
     * Once true, startUpdateTimer does nothing, so replies that arrive during or after teardown
     * cannot restart polling.
     */
    private boolean isOnDestroy = false;              // 是否处于onDestroy状态
    /**
     * When true, the next List passed to onSuccess rearms the poll after one second instead of
     * thirty, and then the flag is cleared. onActivityCreated sets it true when the database had
     * messages and false when it was empty.
     */
    private boolean isFirstLoad = true;
    private MessageContentActivity mActivity;
    /**
     * Created lazily by startUpdateTimer and set back to null by closeUpdateTimer, so each restart
     * after a close builds a new Handler.
     */
    private Handler mUpdateMessageHandler = null;     // 自动更新最新消息线程的Handler
    /**
     * Poll delay in milliseconds, used after every send reply and after the first page that came
     * from the database.
     */
    private final long UPDATE_MESSAGE_INTERVAL_TIME = 1000;
    /**
     * Poll delay in milliseconds, used after ordinary poll replies, empty results and failed
     * requests.
     */
    private final long UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME = 30000;
    private long intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
    /**
     * Total number of stored messages for mUid, compared with loadDbMsgCount to decide whether
     * pull-to-refresh may load more. It is filled by an asynchronous callback and stays 0 until
     * that callback runs.
     */
    private int dbAllMsgCount = 0;
    /**
     * Number of stored messages currently loaded into the adapter. It grows on first load and on
     * each pull-to-refresh, and is reset to the page size when page 1 is reloaded after a server
     * reply.
     */
    private int loadDbMsgCount = 0;
    private boolean isOnReceiverMsg = false;      // 是否接收到推送过来的消息
    /**
     * One-based page number passed to getUserMsgList. onRefresh pre-increments it, and a non-empty
     * server reply resets it to 1.
     */
    private int lastIndex = 1;
    /**
     * Page size passed to every getUserMsgList call.
     */
    private int pageNum = 30;
    /**
     * Set when page 1 is reread after a server reply, so the next List in onSuccess clears the
     * adapter before setData and the reloaded page replaces the rows already shown.
     */
    private boolean isClear = false;
    /**
     * -1 means no counting. onCreate copies a positive count from the activity, and each
     * successful send lowers it by one. When it reaches 0 it goes back to -1 and the reply button
     * is shown.
     */
    private int mWriteCardCount = -1;
    private static int MSG_FLAG_NOMSG = 0;
    private static int MSG_FLAG_OUY = 1;
    private static int MSG_FLAG_COMMON = 2;
    /**
     * Starts at MSG_FLAG_NOMSG and becomes MSG_FLAG_OUY in the save callback for the activity's
     * msgBoxFromOuy. Once that callback has run, later successful sends and sayHello replies skip
     * the save.
     */
    private int ouyFlag = MSG_FLAG_NOMSG;
    /**
     * Lets the activity's msgUserInfoFromOuy be appended only to the first List shown; it is
     * cleared right after use.
     */
    private boolean NeedAddUserInfoMsg = true;
    private int msgSize = 0;
    /**
     * Holds the most recent outgoing message created locally by sendMessage or sendVoiceMessage.
     */
    private Message tempMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MessageContentActivity; any other host activity makes it
        // throw ClassCastException here.
        mActivity = (MessageContentActivity) getActivity();
        int writeCardCount = mActivity.getWriteCardCount();
        // Only a positive count turns counting on; a count of zero or less leaves mWriteCardCount
        // at -1.
        if (writeCardCount > 0) {
            mWriteCardCount = writeCardCount;
        }
        // If the intent carries no userBase, mUid stays null and every later database and request
        // call receives null.
        mUserBase = (UserBase) mActivity.getIntent().getSerializableExtra("userBase");
        if (mUserBase != null) {
            mUid = mUserBase.getId();
        }
        // 当进入聊天消息界面发送清除消息请求，更改DB里的未读字段
        final RenmeVoDb db = RenmeVoDb.getInstance();
        // The local unread state is cleared before the server is told about the read.
        db.setRead(mUid);
        RecordMsgReadRequest request = new RecordMsgReadRequest(mUid);
        // The request is given no callback, so this fragment never sees its reply.
        RequestApiData.getInstance().recordMsgRead(request, RecordMsgReadResponse.class, null);
        // The count arrives asynchronously. Until then dbAllMsgCount is 0, which keeps
        // pull-to-refresh disabled.
        db.getAllMsgCount(mUid, new RenmeVoDb.IGetDBCallBack<Integer>() {

            @Override
            public void callBack(Integer result) {
                dbAllMsgCount = result != null ? result : 0;
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yy.PUSH_PRIVATE_MSG");     // 接收私聊消息
        intentFilter.addAction("com.yy.RECEIVER_GET_MSG_LIST");// 接收获取消息列表的通知
        // From API 33 the three-argument form is used, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(mPushMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mPushMsgReceiver, intentFilter);
        }
        // Reset here so that startUpdateTimer works for this instance after creation.
        isOnDestroy = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls. It is detached from
        // its old parent first, because returning a view that still has a parent throws
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.message_content_list_layout, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so the list, its listener and its adapter are rebound each
        // time, while the adapter object itself is created only once.
        initView();
        return rootView;
    }

    /**
     * 当Activity的onCreate执行完之后才调用这个函数。首先获取数据库信息，如果没有信息则通过接口获取消息列表
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final RenmeVoDb db = RenmeVoDb.getInstance();
        // Reads page 1 of the stored conversation, because lastIndex starts at 1.
        db.getUserMsgList(mUid, lastIndex, pageNum, new RenmeVoDb.IGetDBCallBack<List<Message>>() {
            @Override
            public void callBack(final List<Message> list) {
                if (list != null && list.size() > 0) {
                    // Takes the newest stored id so the first poll sends it instead of "0".
                    db.getLastMsgId(mUid, new RenmeVoDb.IGetDBCallBack<String>() {
                        @Override
                        public void callBack(String result) {
                            if (!StringUtils.isEmpty(result)) {
                                lastMsgId = result;
                            }
                            loadDbMsgCount += list.size();
                            // isFirstLoad makes the List branch of onSuccess rearm the poll after
                            // one second; the stored page is shown through that same branch.
                            isFirstLoad = true;
                            onSuccess("/msg/getMsgList", list);
                        }
                    });
                } else {
                    // With nothing stored, the server is asked directly. A non-empty reply is
                    // saved, reread as page 1 and shown, and because isFirstLoad is false the poll
                    // rearms at thirty seconds.
                    isFirstLoad = false;
                    getNewMessage();
                }
            }
        });
    }

    /**
     * 初始化View和各控件的设置
     */
    private void initView() {
        mListView = (PullRefreshListView) rootView.findViewById(R.id.list_view);
        // Chats opened with from equal to "tonightChatterList" get their own background bitmap.
        if ("tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
            Bitmap ouyChatBgBmp = ImageUtil.readDrawableBitmap(getActivity(), R.drawable.come_cross_chat_bg);
            mListView.setBackgroundDrawable(new BitmapDrawable(ouyChatBgBmp));
        }
        mListView.setPullRefreshHintText("查看更多消息");
        // Pull-to-refresh starts off and is switched on in onSuccess only while loadDbMsgCount is
        // below dbAllMsgCount. The load-more footer stays disabled and is removed.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        // The adapter survives view recreation, so messages already loaded stay in place.
        if (mAdapter == null) {
            mAdapter = new MessageChatAdapter(mActivity, mUserBase);
        }
        mListView.setAdapter(mAdapter);
        mListView.removePullLoadFooter();
        mListView.setOnScrollListener(new PullRefreshListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * 当退出个人的聊天窗口时候取消所有的更新操作请求
     */
    @Override
    public void onDestroy() {
        // Set first so that no reply handled during teardown can rearm polling through
        // startUpdateTimer.
        isOnDestroy = true;
        closeUpdateTimer();
        RenmeVoDb db = RenmeVoDb.getInstance();
        db.clearLocalMessage();
        if (!StringUtils.isEmpty(mUid)) {
            db.setRead(mUid, (String) null);
        }
        if (mAdapter != null) {
            mAdapter.clearData();
        }
        super.onDestroy();
        // Pending requests registered for this fragment are cancelled after the timer has already
        // been closed.
        RequestApiData.getInstance().cancelAllTask(this);
        // The receiver is unregistered once and then set to null. A second unregister of the same
        // receiver would throw IllegalArgumentException.
        if (mPushMsgReceiver != null) {
            mActivity.unregisterReceiver(mPushMsgReceiver);
            mPushMsgReceiver = null;
        }
    }

    /**
     * 给个人用户(包括普通和真实用户)发送消息：默认是消息发送和接收都有
     * 
     * @param content : 消息的内容
     */
    public void sendMessage(String content) {
        // Text sent this way always goes to the server.
        sendMessage(content, true);
    }

    /**
     * 给个人用户(包括普通和真实用户)发送消息：判断是否需要发送与服务器相关的消息：isSendServer=true，则发送；否则不发送
     * 
     * @param content : 消息的内容
     */
    public void sendMessage(String content, boolean isSendServer) {
        // Empty content is ignored completely: nothing is shown, saved or sent.
        if (!StringUtils.isEmpty(content)) {
            // If the adapter or list is not ready, the local echo is skipped, but the server send
            // below still runs.
            if (mAdapter != null && mListView != null) {
                tempMessage = new Message();
                // The local id joins the uid and the current milliseconds; uid "42" at 5000 ms
                // gives "425000".
                tempMessage.setId(mUid + System.currentTimeMillis());
                tempMessage.setCreateDate(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
                tempMessage.setContent(content);
                // Text messages use msgType 3 and voice messages use 4. sendType is 1 when the
                // text goes to the server and 2 when it does not.
                tempMessage.setMsgType(3);
                tempMessage.setUid(mUid);
                tempMessage.setSendType(isSendServer ? 1 : 2);
                tempMessage.setLocationText(true);
                // The message appears before the server answers. The reply later sets the
                // adapter's send state to 2 on success or 3 on failure.
                mAdapter.sendMsg(tempMessage);
                final RenmeVoDb db = RenmeVoDb.getInstance();
                db.saveMessage(tempMessage);
                // Scrolls to the newest row, which is the message just added.
                mListView.setSelection(mListView.getCount() - 1);
                if (mActivity instanceof MessageContentActivity) {
                    mActivity.clearEditText();
                }
            }
            // Polling pauses while a send is in flight. The sendMsg and sendVoiceMsg replies
            // restart it at the one-second interval. When isSendServer is false, nothing is sent
            // and polling goes on.
            if (isSendServer) {
                closeUpdateTimer();
                sendMsgToServer(content);
            }
        }
    }

    public void sendVoiceMessage(File file, long time) {
        // A null or missing file is ignored completely.
        if (file != null && file.exists()) {
            if (mAdapter != null && mListView != null) {
                tempMessage = new Message();
                tempMessage.setId(mUid + System.currentTimeMillis());
                tempMessage.setCreateDate(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm"));
                tempMessage.setMsgType(4);
                tempMessage.setUid(mUid);
                tempMessage.setSendType(1);
                tempMessage.setLocationText(true);
                // The duration comes from the caller. audioUrl holds the local path, so the
                // message can be shown before the upload finishes.
                tempMessage.setAudioTime(time);
                tempMessage.setAudioUnread(false);
                tempMessage.setAudioUrl(file.getPath());
                mAdapter.sendMsg(tempMessage);
                final RenmeVoDb db = RenmeVoDb.getInstance();
                db.saveMessage(tempMessage);
                mListView.setSelection(mListView.getCount() - 1);
                if (mActivity instanceof MessageContentActivity) {
                    mActivity.clearEditText();
                }
            }
            // Unlike text, voice is always sent to the server, so polling is always paused here.
            closeUpdateTimer();
            sendMsgToServer(file, time);
        }
    }

    /**
     * 发送文字信息至服务器：不带语音文件
     * 
     * @param content ,消息内容
     */
    public void sendMsgToServer(String content) {
        sendMsgToServer(content, null, 0);
    }

    /**
     * 发送语音信息至服务器：第一个参数默认为空，表示没有传入消息
     * 
     * @param file : 语音文件
     * @param time : 语音的时长
     */
    public void sendMsgToServer(File file, long time) {
        sendMsgToServer(null, file, time);
    }

    /**
     * 通过接口给用户sendMsg发送信息至服务器
     * 
     * @param content
     */
    public void sendMsgToServer(String content, File file, long time) {
        // Content wins when it is present. The file is used only when content is empty, and
        // nothing is sent if both are missing.
        if (!StringUtils.isEmpty(content)) {
            // Chats opened from "tonightChatterList" send an extra "1" argument; every other chat
            // uses the shorter constructor.
            if (getActivity() instanceof MessageContentActivity && "tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                RequestApiData.getInstance().sendMsg(new SendMsgRequest(mUid, content, "0", "1"), SendMsgResponse.class, this);
            } else {
                RequestApiData.getInstance().sendMsg(new SendMsgRequest(mUid, content, "0"), SendMsgResponse.class, this);
            }
        } else {
            if (file != null && file.exists()) {
                try {
                    // The open stream is handed to the request and is not closed in this method.
                    InputStream audioIs = new FileInputStream(file);
                    long audioSize;
                    try {
                        // available() gives the byte count still readable from the fresh stream;
                        // if it fails, the file length is used instead.
                        audioSize = audioIs.available();
                    } catch (IOException exception) {
                        audioSize = file.length();
                    }
                    if (getActivity() instanceof MessageContentActivity && "tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                        RequestApiData.getInstance().sendVoiceMsg(new SendVoiceMsgRequest(time, mUid, audioSize, audioIs, "amr", "1"), SendVoiceMsgResponse.class, this);
                    } else {
                        RequestApiData.getInstance().sendVoiceMsg(new SendVoiceMsgRequest(time, mUid, audioSize, audioIs, "amr"), SendVoiceMsgResponse.class, this);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // The missing-file toast appears only in debug builds.
                if (LogUtils.DEBUG) {
                    Tools.showToast("语音文件丢失");
                }
            }
        }
    }

    public void sayHello() {
        // The reply is handled in the "/msg/sayHello" branch of onSuccess, and onResponeStart
        // shows a loading dialog for it.
        RequestApiData.getInstance().sayHello(new SayHelloRequest(mUid, 3, 1), SayHelloResponse.class, this);
    }

    /**
     * 请求获取新消息
     */
    private void getNewMessage() {
        // Asks for messages after lastMsgId. The reply comes back through onSuccess or onFailure,
        // and both rearm the poll.
        RequestApiData.getInstance().getMsgList(new GetMsgListRequest(mUid, lastMsgId), GetMsgListResponse.class, this);
    }

    @Override
    public void onResponeStart(final String apiName) {
        if ("/msg/getMsgList".equals(apiName)) {

        }
        // Only sayHello opens a loading dialog here. Any dialog that is already showing still
        // receives the back-cancel listener below.
        if ("/msg/sayHello".equals(apiName)) {
            mActivity.showLoadingDialog("赏他个机会");
        }
        LoadingDialog loadingDialog = mActivity.getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    if ("/msg/getMsgList".equals(apiName)) {
                        // A back press removes the task only for getMsgList; other requests keep
                        // running.
                        RequestApiData.getInstance().removeAsyncTask(MessageContenFragment.this, apiName);
                    }
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(final String apiName, Object object) {
        if (LogUtils.DEBUG) {
            LogUtils.d("apiName=" + apiName + ", object " + object);
        }
        // Replies that arrive once the activity is finishing are ignored, including any rearming
        // of the poll.
        if (mActivity != null && !mActivity.isFinishing()) {
            if ("/msg/getMsgList".equals(apiName)) {
                if (object instanceof GetMsgListResponse) {					
					if (LogUtils.DEBUG) {
						LogUtils.e("开启  getmsglistresponse","=====");
					}
                    GetMsgListResponse response = (GetMsgListResponse) object;
                    // A non-empty hasSayHi value is passed to the activity to update its say-hello
                    // controls.
                    if (!TextUtils.isEmpty(response.getHasSayHi())) {
                        ((MessageContentActivity) getActivity()).updateGirlSayHelloUi(response.getHasSayHi());
                    }
                    // This local variable shadows the field. An empty id leaves the field's
                    // previous value in place.
                    String lastMsgId = response.getLastMsgId();
                    if (!StringUtils.isEmpty(lastMsgId)) {
                        this.lastMsgId = lastMsgId;
                    }
                    ArrayList<Message> list = response.getListMsg();
					final	RenmeVoDb db = RenmeVoDb.getInstance(mActivity);                    
					// After the save, a non-empty server list reloads page 1 from the database and
					// replaces the adapter's rows. An empty list is passed on as an empty List, so
					// the poll is still rearmed.
					db.saveMsg(mUserBase,lastMsgId, list, new RenmeVoDb.ISaveOkListener() {
                        @Override
                        public void onSaveOk() {
                            if (list != null && list.size() > 0) {
                                lastIndex = 1;
                                // page 1 replaces what is shown: count the stored messages again
                                db.getAllMsgCount(mUid, new RenmeVoDb.IGetDBCallBack<Integer>() {
                                    @Override
                                    public void callBack(Integer result) {
                                        dbAllMsgCount = result != null ? result : 0;
                                    }
                                });
                                db.getUserMsgList(mUid, lastIndex, pageNum, new RenmeVoDb.IGetDBCallBack<List<Message>>() {
                                    @Override
                                    public void callBack(final List<Message> list) {
                                        if (list != null && list.size() > 0) {
                                            // The adapter is about to be cleared, so the loaded
                                            // count restarts at the size of this page.
                                            loadDbMsgCount = list.size();
                                            isClear = true;
											if (LogUtils.DEBUG) {
												LogUtils.e("开启，有数据执行","***************");
											}
                                            onSuccess("/msg/getMsgList", list);
                                        } else {
											intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
											List<Message> emptyList = new ArrayList<Message>();
											if (LogUtils.DEBUG) {
												LogUtils.e("开启，数据异常执行，nulllist","***************");
											}										
											onSuccess("/msg/getMsgList", emptyList);										
                                        }
                                    }
                                });
                            } else {
                                intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
                                LogUtils.v("getUserMsgList intervalTime 2");
								List<Message> list = new ArrayList<Message>();
								if (LogUtils.DEBUG) {
									LogUtils.e("开启，无数据 nulllist","***************");
								}								
								onSuccess("/msg/getMsgList", list);
                            }
                        }
                    });
                    if (mAdapter != null) {

                    }
                    if (mListView != null) {
                        // Pull-to-refresh stays enabled only while fewer messages have been loaded
                        // than the database holds. dbAllMsgCount is counted asynchronously in
                        // onCreate and again before each page-1 reload.
                        if (loadDbMsgCount < dbAllMsgCount) {
                            mListView.setPullRefreshEnable(true);
                        } else {
                            mListView.setPullRefreshEnable(false);
                        }
                    }
                } else if (object instanceof List<?>) {
					if (LogUtils.DEBUG) {
						LogUtils.e("开启  list","=====");
					}
					if (LogUtils.DEBUG) {
						LogUtils.v("object instanceof List<?>");
					}
                    // This cast holds because only this class passes List values here, and each of
                    // them holds Message objects.
                    List<Message> list = (List<Message>) object;
                    msgSize = list.size();
                    Message msg = ((MessageContentActivity) getActivity()).msgUserInfoFromOuy;
                    // The activity's msgUserInfoFromOuy is appended to the first list only. On
                    // later lists, for "tonightChatterList" chats, each message of type 1 or 2
                    // triggers showEditLayoutOrGirlSayHello(1).
                    if (msg != null && NeedAddUserInfoMsg) {
                        list.add(msg);
                        NeedAddUserInfoMsg = false;
                    } else {
                        for (Message message : list) {
                            if (message.getMsgType() == 1 || message.getMsgType() == 2) {
                                if ("tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                                    ((MessageContentActivity) getActivity()).showEditLayoutOrGirlSayHello(1);
                                }
                            }
                        }
                    }
                    if (mAdapter != null) {
                        // When isClear is set, the adapter is emptied first, so the reloaded page
                        // 1 replaces the current rows; the flag is used once.
                        if (isClear) {
                            mAdapter.clearData();
                            isClear = false;
                        }
                        // An empty list leaves the adapter as it is but still reaches the rearm
                        // below.
                        if (list.size() > 0) {
                            mAdapter.setData(list);
                            mAdapter.notifyDataSetChanged();
                            // Posting defers the scroll until the list has handled the data
                            // change, so the selection uses the new count.
                            mListView.post(new Runnable() {

                                @Override
                                public void run() {
                                    int count = mAdapter.getCount();
                                    if (count > 0) {
                                        mListView.setSelection(count - 1);
                                    }
                                }
                            });
                        }
                    }
                    if (mListView != null) {
                        if (loadDbMsgCount < dbAllMsgCount) {
                            mListView.setPullRefreshEnable(true);
                        } else {
                            mListView.setPullRefreshEnable(false);
                        }
                    }
                    // With messages already stored, the first List rearms after 1000 ms and every
                    // later List after 30000 ms.
                    if (isFirstLoad) {
                        intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
                        isFirstLoad = false;
                    } else {
						intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
                    }
                    // This is the only place where a getMsgList result rearms polling. Empty
                    // results are therefore still passed through onSuccess as an empty list. Each
                    // poll is a single postDelayed, so the loop lasts only as long as every reply
                    // reaches this line (a failed poll rearms it in onFailure).
                    startUpdateTimer();
                } else {
                    // A getMsgList result of any other type only resets the interval and does not
                    // call startUpdateTimer.
                    intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
                }
            } else if ("/msg/sendMsg".equals(apiName)) {
                if (object instanceof SendMsgResponse) {
                    SendMsgResponse response = (SendMsgResponse) object;
                    // isSucceed 0 takes the error path, where errType chooses the handling; any
                    // other value takes the success path.
                    int isSucceed = response.getIsSucceed();
                    String msg = response.getMsg();
                    if (isSucceed == 0) {
                        int errType = response.getErrType();
                        if (errType == 9) {
                            realNamePhone(msg);
                        } else if (errType == 15) {
                            // Broadcasts errorCode -21 with the server message for whatever
                            // receiver handles this action.
                            Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
                            intent.putExtra("errorCode", -21);
                            intent.putExtra("errorMsg", msg);
                            YYApplication.getInstance().sendBroadcast(intent);
                        } else if (errType == 11) {
                            Intent intent = new Intent(YYApplication.getInstance(), PerfectInformationToLetter.class);
                            intent.putExtra("userBase", YYApplication.getInstance().getCurrentUser());
                            mActivity.startActivity(intent);
                        } else if (errType == 50) {
                            realNameIdentification(msg);
                        } else {
                            if (!StringUtils.isEmpty(msg)) {
                                Tools.showToast(msg);
                            }
                        }
                        // The send state becomes 3 either way. A non-empty url first opens a web
                        // page titled "升级会员".
                        String url = response.getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            mActivity.showWebViewActivity(url, "升级会员");
                            mAdapter.setSendMsgType(3);
                        } else {
                            mAdapter.setSendMsgType(3);
                        }
                    } else {
                        // For "tonightChatterList" chats, a successful send saves the activity's
                        // msgBoxFromOuy with ouyFlag 1, plus msgUserInfoFromOuy. When the save
                        // finishes, ouyFlag is updated and a RefreshMsgBoxEvent is posted.
                        if ("tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                            if (ouyFlag != MSG_FLAG_OUY) {
                                List<MsgBox> msgBoxes = new ArrayList<MsgBox>();
                                MsgBox ouyMsgBox = ((MessageContentActivity) getActivity()).msgBoxFromOuy;
                                if (ouyMsgBox != null) {
                                    ouyMsgBox.setOuyFlag(1);
                                    msgBoxes.add(ouyMsgBox);
                                }
                                RenmeVoDb.getInstance().saveMessageBoxAsync(msgBoxes, new RenmeVoDb.ISaveOkListener() {

                                    @Override
                                    public void onSaveOk() {
                                        ouyFlag = MSG_FLAG_OUY;
                                        EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
                                    }
                                });
                                Message ouyMsg = ((MessageContentActivity) getActivity()).msgUserInfoFromOuy;
                                if (ouyMsg != null) {
                                    RenmeVoDb.getInstance().saveMessage(ouyMsg);
                                }
                            }
                        }
                        if (mAdapter != null) {
                            // Sets the adapter's send state to 2 after a successful send.
                            mAdapter.setSendMsgType(2);
                        }

                        // Starting from 2, the first success leaves 1 and the second reaches 0.
                        // That resets the count to -1 and shows the reply button; at -1 nothing
                        // changes.
                        if (mWriteCardCount > -1) {
                            mWriteCardCount -= 1;
                        }
                        if (mWriteCardCount == 0) {
                            mWriteCardCount = -1;
                            // The reply button is shown in both branches; only an activity count
                            // of 1 also shows the bottle-send hint.
                            if (mActivity.getWriteCardCount() == 1) {
                                mActivity.showBottleSendHint(mActivity.getString(R.string.str_bottle_send_hint));
                                GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
                                if (configInfoResponse != null) {
                                    PayUrlCfg cfg = configInfoResponse.getPayUrlCfg();
                                    if (cfg != null) {
                                        mActivity.showReplyBtn("", cfg.getSimpleInfoUrl());
                                    }
                                }
                            } else {
                                GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
                                if (configInfoResponse != null) {
                                    PayUrlCfg cfg = configInfoResponse.getPayUrlCfg();
                                    if (cfg != null) {
                                        mActivity.showReplyBtn("", cfg.getSimpleInfoUrl());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // An unexpected reply type sets the send state to 3.
                    mAdapter.setSendMsgType(3);
                }
                // sendMessage or sendVoiceMessage closed the timer, so polling restarts at one
                // second whatever the outcome.
                intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
                startUpdateTimer();
            } else if ("/msg/sendVoiceMsg".equals(apiName)) {
                // Matches the sendMsg branch, except that the save callback below updates ouyFlag
                // without posting RefreshMsgBoxEvent.
                if (object instanceof SendVoiceMsgResponse) {
                    SendVoiceMsgResponse response = (SendVoiceMsgResponse) object;
                    int isSucceed = response.getIsSucceed();
                    String msg = response.getMsg();
                    if (isSucceed == 0) {
                        int errType = response.getErrType();
                        if (errType == 9) {
                            realNamePhone(msg);
                        } else if (errType == 15) {
                            Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
                            intent.putExtra("errorCode", -21);
                            intent.putExtra("errorMsg", msg);
                            YYApplication.getInstance().sendBroadcast(intent);
                        } else if (errType == 11) {
                            Intent intent = new Intent(YYApplication.getInstance(), PerfectInformationToLetter.class);
                            intent.putExtra("userBase", YYApplication.getInstance().getCurrentUser());
                            mActivity.startActivity(intent);
                        } else if (errType == 50) {
                            realNameIdentification(msg);
                        } else {
                            if (!StringUtils.isEmpty(msg)) {
                                Tools.showToast(msg);
                            }
                        }
                        String url = response.getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            mActivity.showWebViewActivity(url, "升级会员");
                            mAdapter.setSendMsgType(3);
                        } else {
                            mAdapter.setSendMsgType(3);
                        }
                    } else {
                        if ("tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                            if (ouyFlag != MSG_FLAG_OUY) {
                                List<MsgBox> msgBoxes = new ArrayList<MsgBox>();
                                MsgBox ouyMsgBox = ((MessageContentActivity) getActivity()).msgBoxFromOuy;
                                if (ouyMsgBox != null) {
                                    ouyMsgBox.setOuyFlag(1);
                                    msgBoxes.add(ouyMsgBox);
                                }
                                RenmeVoDb.getInstance().saveMessageBoxAsync(msgBoxes, new RenmeVoDb.ISaveOkListener() {

                                    @Override
                                    public void onSaveOk() {
                                        ouyFlag = MSG_FLAG_OUY;
                                    }
                                });
                                Message ouyMsg = ((MessageContentActivity) getActivity()).msgUserInfoFromOuy;
                                if (ouyMsg != null) {
                                    RenmeVoDb.getInstance().saveMessage(ouyMsg);
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.setSendMsgType(2);
                        }

                        if (mWriteCardCount > -1) {
                            mWriteCardCount -= 1;
                        }
                        if (mWriteCardCount == 0) {
                            mWriteCardCount = -1;
                            if (mActivity.getWriteCardCount() == 1) {
                                mActivity.showBottleSendHint(mActivity.getString(R.string.str_bottle_send_hint));
                                GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
                                if (configInfoResponse != null) {
                                    PayUrlCfg cfg = configInfoResponse.getPayUrlCfg();
                                    if (cfg != null) {
                                        mActivity.showReplyBtn("", cfg.getSimpleInfoUrl());
                                    }
                                }
                            } else {
                                GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfo();
                                if (configInfoResponse != null) {
                                    PayUrlCfg cfg = configInfoResponse.getPayUrlCfg();
                                    if (cfg != null) {
                                        mActivity.showReplyBtn("", cfg.getSimpleInfoUrl());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mAdapter.setSendMsgType(3);
                }
                intervalTime = UPDATE_MESSAGE_INTERVAL_TIME;
                startUpdateTimer();
            } else if ("/msg/sayHello".equals(apiName)) {
                if (object instanceof SayHelloResponse) {
                    SayHelloResponse apiSayHello = (SayHelloResponse) object;
                    // Success here needs isSucceed equal to 1 and a non-empty mUid; otherwise the
                    // server message is shown as a toast. This branch leaves the poll timer
                    // untouched.
                    if (!StringUtils.isEmpty(mUid) && apiSayHello.getIsSucceed() == 1) { // 成功
                        ((BaseActivity) getActivity()).onCompleteLoadingDialog(getResources().getString(R.string.str_sayed_hello_message),
                                getActivity().getResources().getDrawable(R.drawable.say_hello_completed));
                        if ("tonightChatterList".equals(((MessageContentActivity) getActivity()).from)) {
                            if (ouyFlag != MSG_FLAG_OUY) {
                                List<MsgBox> msgBoxes = new ArrayList<MsgBox>();
                                MsgBox ouyMsgBox = ((MessageContentActivity) getActivity()).msgBoxFromOuy;
                                if (ouyMsgBox != null) {
                                    ouyMsgBox.setOuyFlag(1);
                                    msgBoxes.add(ouyMsgBox);
                                }
                                RenmeVoDb.getInstance().saveMessageBoxAsync(msgBoxes, new RenmeVoDb.ISaveOkListener() {

                                    @Override
                                    public void onSaveOk() {
                                        ouyFlag = MSG_FLAG_OUY;
                                        EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
                                    }
                                });
                                Message ouyMsg = ((MessageContentActivity) getActivity()).msgUserInfoFromOuy;
                                if (ouyMsg != null) {
                                    RenmeVoDb.getInstance().saveMessage(ouyMsg);
                                }
                            }
                        }
                        ((MessageContentActivity) getActivity()).updateGirlSayHelloUi("1");
                    } else {
                        Tools.showToast(apiSayHello.getMsg());
                    }
                }
            }
            // Every handled reply closes the loading dialog. Only getMsgList tasks stay registered
            // with RequestApiData; the others are removed.
            mActivity.dismissLoadingDialog();
            if (!"/msg/getMsgList".equals(apiName)) {
                RequestApiData.getInstance().removeAsyncTask(this, apiName);
            }
        }
    }

    /**
     * With real-name verification on, a dialog is shown and its OK button broadcasts errorCode -6.
     * With verification off, the same broadcast is sent at once.
     */
    private void realNamePhone(String msg) {
        if (Tools.isRealNameVerify()) {
            String[] msgs = { getActivity().getResources().getString(R.string.real_name_identification_title_2),
                    getActivity().getResources().getString(R.string.real_name_identification_hint_2) };
            CommonDiaLog.newInstance(12, msgs, new CommonDiaLog.DialogListener() {
                @Override
                public void onClickOk() {
                    Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
                    intent.putExtra("errorCode", -6);
                    intent.putExtra("errorMsg", msg);
                    YYApplication.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onClickCancel() {
                }
            }).show(this.getActivity().getSupportFragmentManager());
        } else {
            Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
            intent.putExtra("errorCode", -6);
            intent.putExtra("errorMsg", msg);
            YYApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Uses the same kind of dialog as realNamePhone but with the hint_1 text; OK broadcasts
     * errorCode -6 with the server message.
     */
    private void realNameIdentification(String msg) {
        // Unlike realNamePhone, nothing at all happens here when real-name verification is off.
        if (Tools.isRealNameVerify()) {
            String[] msgs = { getActivity().getResources().getString(R.string.real_name_identification_title_2),
                    getActivity().getResources().getString(R.string.real_name_identification_hint_1) };
            CommonDiaLog.newInstance(12, msgs, new CommonDiaLog.DialogListener() {
                @Override
                public void onClickOk() {
                    Intent intent = new Intent("com.yy.SHOW_SAYHELLO_ERROR");
                    intent.putExtra("errorCode", -6);
                    intent.putExtra("errorMsg", msg);
                    YYApplication.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onClickCancel() {
                }
            }).show(this.getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onFailure(String apiName, final Throwable t, int errorNo, String strMsg) {
        // The server message is shown as a toast first. isMsgEmpty then decides whether a
        // getMsgList failure adds a generic toast.
        boolean isMsgEmpty = StringUtils.isEmpty(strMsg);
        Tools.showToast(strMsg);

        if ("/msg/sendMsg".equals(apiName) || "/msg/sendVoiceMsg".equals(apiName)) {
            if (mAdapter != null) {
                // A failed send sets the adapter's send state to 3, the same value used for
                // rejected sends.
                mAdapter.setSendMsgType(3);
            }
        } else if ("/msg/getMsgList".equals(apiName)) {
            // 不是自动更新消息的情况下进行-提示
            if (!isAutoUpdateNewMessage && isMsgEmpty) {
                Tools.showToast("获取消息列表失败！" + (LogUtils.DEBUG ? "：" + strMsg : ""));
            }
        }
        // A failed send or poll ends the poll loop it was part of, so polling restarts at the
        // thirty-second interval. A failed sayHello leaves the pending poll as it is.
        intervalTime = UPDATE_MESSAGE_INTERVAL_DEFAULT_TIME;
        if (!"/msg/sayHello".equals(apiName)) {
            startUpdateTimer();
        }
        // Unlike onSuccess, a failure removes the task for every API, getMsgList included.
        mActivity.dismissLoadingDialog();
        RequestApiData.getInstance().removeAsyncTask(this, apiName);
    }

    @Override
    public void onRefresh() {
        final RenmeVoDb db = RenmeVoDb.getInstance(mActivity);
        // The pre-increment means the first pull reads page 2. With 75 messages stored and 30
        // loaded, pages of 30 and then 15 bring the count to 60 and then 75, and at that point
        // pull-to-refresh is switched off.
        db.getUserMsgList(mUid, ++lastIndex, pageNum, new RenmeVoDb.IGetDBCallBack<List<Message>>() {
            @Override
            public void callBack(List<Message> result) {
                if (result != null && result.size() > 0) {
                    loadDbMsgCount += result.size();
                    if (mListView != null && loadDbMsgCount >= dbAllMsgCount) {
                        mListView.setPullRefreshEnable(false);
                    }
                    // Older messages are handed to the adapter's loadMore instead of setData.
                    mAdapter.loadMore(result);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs even when the page was empty, so the refresh header always returns to its
                // idle state.
                mListView.stopRefresh();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 开启更新消息的定时器
     */
    private void startUpdateTimer() {
        if (LogUtils.DEBUG) {
            // Debug builds log the caller's file, method and line, taken from stack frame 1.
            StackTraceElement[] tmpStaTraEle = new Throwable().getStackTrace();
            String flag = tmpStaTraEle[1].getFileName() + "->" + tmpStaTraEle[1].getMethodName() + "->" + tmpStaTraEle[1].getLineNumber() + ":";
            String output = String.format("[%s] %s", flag, "startUpdateTimer 是否关闭与当前用户的聊天界面：" + isOnDestroy);
            LogUtils.v(output);
        }
        // Does nothing after onDestroy, which stops a late reply from restarting polling.
        if (!isOnDestroy) {
            if (mUpdateMessageHandler == null) {
                // new Handler() binds to the Looper of the calling thread, and mUpdateMessageRun
                // runs on that thread.
                mUpdateMessageHandler = new Handler();
            }
            isAutoUpdateNewMessage = true;
            if (LogUtils.DEBUG) {
                LogUtils.e("开启自动更新功能 = " + intervalTime);
            }
            // The runnable runs once. getNewMessage's reply comes back through onSuccess, which
            // calls this method again, and that forms the poll loop. Any earlier pending run is
            // replaced, so replies that arrive together (a poll and a send) keep one loop.
            mUpdateMessageHandler.removeCallbacks(mUpdateMessageRun);
            mUpdateMessageHandler.postDelayed(mUpdateMessageRun, intervalTime);
        }
    }

    /**
     * 关闭更新消息的定时器
     */
    private void closeUpdateTimer() {
        // With no Handler there is nothing pending, and isAutoUpdateNewMessage is left as it is.
        if (mUpdateMessageHandler != null) {
            isAutoUpdateNewMessage = false;
            if (LogUtils.DEBUG) {
                LogUtils.e("关闭自动获取新消息");
            }
            // 移除待执行的更新任务：防止多次执行
            mUpdateMessageHandler.removeCallbacks(mUpdateMessageRun);
            // Setting the Handler to null makes the next startUpdateTimer create a new one.
            mUpdateMessageHandler = null;
        }
    }

    /**
     * 接收私聊推过来的消息内容：用来自动获取消息
     */
    private BroadcastReceiver mPushMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.yy.PUSH_PRIVATE_MSG".equals(action)) {// 获取私聊消息
                Message privateMsg = (Message) intent.getSerializableExtra("privateMsg");
                if (LogUtils.DEBUG) {
                    LogUtils.v("mPushMsgReceiver privateMsg " + privateMsg);
                }
                // Only messages for this conversation are appended and scrolled into view;
                // messages for other uids are ignored.
                if (privateMsg != null && mAdapter != null && privateMsg.getUid().equals(mUid)) {
                    mAdapter.sendMsg(privateMsg);
                    int count = mAdapter.getCount();
                    mListView.setSelection(count - 1);
                    isOnReceiverMsg = true;
                }

            } else if ("com.yy.RECEIVER_GET_MSG_LIST".equals(action)) {// 重新获取消息列表
                // Shows the reply button with its text and path. Polling is then restarted at 3000
                // ms: closing first drops any pending run, and the poll's reply sets the next
                // delay.
                mActivity.showReplyBtn("回复并解锁聊天功能", "/pay/getNofeeMessage.gy");
                closeUpdateTimer();
                intervalTime = 3000;
                startUpdateTimer();
            }
        }
    };

    /**
     * Each run makes one getNewMessage request; startUpdateTimer posts it, and the reply schedules
     * the next run.
     */
    private Runnable mUpdateMessageRun = new Runnable() {

        @Override
        public void run() {
            getNewMessage();
        }
    };
}
