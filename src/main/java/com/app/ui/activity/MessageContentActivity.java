/*
 * Runs a one-to-one chat screen whose bottom bar is chosen by a relationship check made on the
 * server. onCreate reads the peer UserBase and the "from" source from the Intent or the saved
 * state. For uid "1", "tonightChatterList" and "adminMessage" it builds the chat UI at once;
 * otherwise checkUserRelationship runs and onSuccess picks the fragment and the reply mode. The
 * chat fragment does the sending; this activity owns the input bar (text, voice, smileys, quick
 * replies) and passes it text, finished recordings and greetings. mPayUrl, isIntroduceSelf and
 * isAgreedIntoChat, set while a response is handled, decide what the single reply button does.
 */
package com.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.db.RenmeVoDb;
import com.app.event.EventHeadMenuDelete;
import com.app.event.EventRecordComplete;
import com.app.event.EventRecordStatus;
import com.app.model.Image;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.ReplyCfg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.CheckUserRelationshipRequest;
import com.app.model.request.ReplyCallRequest;
import com.app.model.response.CheckUserRelationshipResponse;
import com.app.model.response.ReplyCallResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.fragment.MessageContenFragment;
import com.app.ui.fragment.MessageQaFragment;
import com.app.ui.fragment.WebViewFragment;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.app.widget.RecordVoiceDialog;
import com.app.widget.SmileyView;
import com.app.widget.dialog.CommonDiaLog;
import com.app.widget.dialog.GoodFaithServiceDialog;
import com.app.widget.dialog.InvitationVoiceChatDialog;
import com.app.widget.dialog.WomanUploadPortrait;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.Toast;

import java.io.File;
import java.io.Serializable;

/**
 * Serves as the network callback for both requests it makes, telling their results apart by the
 * method path string, and as the click listener for every bar button.
 */
public class MessageContentActivity extends MediaPlayerActivity implements NewHttpResponeCallBack, View.OnClickListener {
    /**
     * Stays null until initView runs, and the QA and pay-URL branches of onSuccess never call
     * initView, so later code that touches it checks for null first.
     */
    public EditText editText;
    private TextView sendView; // 发送按钮

    private ImageView faceView;
    private ImageView replyView;

    private LinearLayout smileyViewLayout;

    /**
     * Arguments for showEditLayoutOrGirlSayHello: FLAG_EDIT_LAY shows the edit layout and hides
     * the hello view, and any other value does the reverse.
     */
    public static final int FLAG_GIRL_SAY = 0;//女生发送消息
    public static final int FLAG_EDIT_LAY = 1;//编辑键盘


    /**
     * Tag values kept on girl_say_hello by initView and updateGirlSayHelloUi; a click on that view
     * calls sayHello only while the tag is not TAG_HELLO_UNABLE.
     */
    public static final String TAG_HELLO_ENABLE = "1";//女生点击招呼
    public static final String TAG_HELLO_UNABLE = "2";

    private ImageView voiceIView;
    private LinearLayout replyAskContactLayout;  //回复
    private LinearLayout editLayout;
    private TextView hintTextView;
    private TextView hintTextView1;
    /**
     * True while the text field is showing, so the next voice_img tap switches to voice mode. The
     * voice branch of onClick flips it, and the edit, smiley, send and touch handlers set it back
     * to true. onSuccess sets it to false when it opens in voice mode.
     */
    private boolean isShowVoice = true;
    private Button voiceHintBtn;
    private RecordVoiceDialog voiceDialog;
    /**
     * Arguments for setVoiceIVImgRes: VOICE puts up the voice drawable, shown while typing, and
     * SOFT puts up the soft_icon drawable, shown while in voice mode.
     */
    private static final int VOICE_IV_FLAG_VOICE = 1; // 切换到语音表情的图片
    private static final int VOICE_IV_FLAG_SOFT = 2; // 切换到键盘表情的图片

    private TextView replyBtn;//回复
    /**
     * Compared with response.getReplyType() in onSuccess; a value outside these seven still gets
     * initView but no mode method, so the bar stays as the layout built it.
     */
    private static final int REPLY_TYPE_SHOW_NONE = 0; // 啥都不显示
    private static final int REPLY_TYPE_SHOW_REPLY = 1; // 只显示回复 包含女生不发送
    private static final int REPLY_TYPE_REPLY_ASK_CONTACT = 2; // 回复+询问联系方式
    private static final int REPLY_TYPE_REPLY_INTRODUCE_SELF = 3; // 回复+自我介绍
    private static final int REPLY_TYPE_REPLY_BOTTLE_SEND_HINT = 4; // 瓶子未送达提示
    private static final int REPLY_TYPE_ENTER_PAY_URL = 5; // 跳转到应付界面
    private static final int REPLY_TYPE_AGREED_INTO_CHAT = 6; // 同意并进入聊天

    /**
     * Each is replaced by a new instance whenever getFragmentByTag builds that kind, and none is
     * ever reset to null.
     */
    private MessageContenFragment messageContenFragment;
    private MessageQaFragment mMessageQaFragment;
    private WebViewFragment mWebViewFragment;

    /**
     * Each tag both selects what getFragmentByTag builds and is given to the fragment transaction
     * as the fragment's tag.
     */
    private final String FLAG_MESSAGE_CONTEN_FRAGMENT = "MessageContenFragment";
    private final String FLAG_MESSAGE_QA_FRAGMENT = "MessageQaFragment";
    private final String FLAG_MESSAGE_WEB_VIEW_FRAGMENT = "WebViewFragment";

    /**
     * Taken from mUserBase.getId() in onCreate; stays null when no UserBase arrived, and
     * checkUserRelationship then sends null.
     */
    private String mUid;// 对方的uid
    private UserBase mUserBase; // 对方的基本信息，也用于传递数据

    /**
     * Set by showReplyBtn or by the pay-URL reply type, then read by the reply button, showBuy and
     * WebViewFragment.newInstance.
     */
    private String mPayUrl;// 支付链接

    /**
     * Built once and reused, so repeated recording status messages update a single toast rather
     * than stacking new ones.
     */
    private Toast toastRemaining;
    private ActionBarFragment fragmentActionBarContainer;

    /**
     * Loaded from resources on the first quick-reply tap and cached after that.
     */
    private String[] quickReplyArray;// 快速回复

    private User currentUser;

    /**
     * Both are cleared at the start of each relationship response and by showReplyBtn. On a reply
     * button click isAgreedIntoChat wins over isIntroduceSelf; when both are false the button
     * opens the pay URL.
     */
    private boolean isIntroduceSelf = false; // 是否是回复+自我介绍
    private boolean isAgreedIntoChat = false; // 是否是同意并进入聊天

    // 用户信息及发送倒计时回调字段类型
    private int userInfoBtnType = 0;
    /**
     * Together with userInfoBtnType, keeps its default (-1 here, 0 there) until a relationship
     * response overwrites it; the shortcut paths in onCreate never set either value, and callers
     * read them through the getters.
     */
    private int writeCardCount = -1;// 剩余写卡条数

    /**
     * Set only when from equals "tonightChatterList"; it swaps many drawables and colours and
     * replaces the back button handler.
     */
    public boolean isFromOuy = false;
    public String from = "";

    /**
     * Both are read from the Intent, or from the saved state by recoverData, and written back in
     * onSaveInstanceState so they survive recreation.
     */
    public Message msgUserInfoFromOuy;//用户个人信息
    public MsgBox msgBoxFromOuy;//消息列表，条目信息

    /**
     * Bound in initView together with tv_say_hello; updateGirlSayHelloUi changes its look and tag.
     */
    private LinearLayout girl_say_hello;
    private TextView tv_say_hello;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_content_layout);
        currentUser = YYApplication.getInstance().getCurrentUser();
        // from can be null when the extra is missing; every comparison puts the constant first, so
        // a null from simply matches nothing.
        from = getIntent().getStringExtra("from");
        if ("tonightChatterList".equals(from)) {
            isFromOuy = true;
        }
        // These Intent values are only a first pass; when savedInstanceState exists, recoverData
        // overwrites them with the saved copies.
        mUserBase = (UserBase) getIntent().getSerializableExtra("userBase");
        msgBoxFromOuy = (MsgBox) getIntent().getSerializableExtra("ouyu_messagebox");
        msgUserInfoFromOuy = (Message) getIntent().getSerializableExtra("ouyu_message");

        if (savedInstanceState != null) {
            recoverData(savedInstanceState);
        }

        // Runs before initView and initTitle, which style the title through
        // fragmentActionBarContainer, and after isFromOuy is set, since it reads that flag.
        initActionBar();
        if (mUserBase != null) {
            mUid = mUserBase.getId();
        }
        // These sources skip the relationship request and build the UI straight away; every other
        // source waits for onSuccess to choose between chat, QA and pay page.
        if ("1".equals(mUid)
                || "tonightChatterList".equals(from)
                || "adminMessage".equals(from)) {
            // 缘约直接为官方账号、来自女生列表缘约，管理消息不进行获取应付按钮的请求
            showLoadingDialog("正在加载数据");
            initView();
            // A gender 0 current user arriving from these sources gets the edit layout shown and
            // the hello view hidden; editLayout is non-null here because initView just bound it.
            if (editLayout != null
                    && ("recentlyContactActivity".equals(from)
                    || "tonightChatterList".equals(from))) {
                if (currentUser.getGender() == 0) {
                    showEditLayoutOrGirlSayHello(FLAG_EDIT_LAY);
                }
            }
        } else {// 从服务器获取发送按钮的信息，包括来自收到的招呼列表
            // Nothing below the action bar is built yet on this path; onSuccess does that when the
            // response arrives.
            checkUserRelationship();
        }
    }

    /**
     * Drops the saved support-fragment state from the bundle, then restores from, the peer
     * UserBase and the two tonightChatterList objects. The instanceof checks leave a field
     * unchanged when its key is missing or holds another type, but from is overwritten even when
     * the saved value is null.
     */
    private void recoverData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        if (savedInstanceState != null) {
            from = savedInstanceState.getString("from");
            Serializable obj = savedInstanceState.getSerializable("userBase");
            if (obj instanceof UserBase) {
                mUserBase = (UserBase) obj;
            }
            Serializable ouyMsgBox = savedInstanceState.getSerializable("ouyu_messagebox");
            if (ouyMsgBox instanceof MsgBox) {
                msgBoxFromOuy = (MsgBox) ouyMsgBox;
            }
            Serializable ouyMsg = savedInstanceState.getSerializable("ouyu_message");
            if (ouyMsg instanceof Message) {
                msgUserInfoFromOuy = (Message) ouyMsg;
            }
        }
    }


    /**
     * init action bar
     */
    public void initActionBar() {
        // action bar
        fragmentActionBarContainer = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.message_chat_list_action_bar_fragment);
        // 标题栏左边按钮
        fragmentActionBarContainer.setLeftBtnImage(R.drawable.btn_back_selector,
                new ActionBarFragment.IActionBarLeftOnClickListener() {
                    // While a web fragment exists, back is passed to it instead of closing the
                    // screen; otherwise the keyboard is hidden and the activity finishes.
                    @Override
                    public void onClick(View v) {
                        UmsAgent.onCBtn(mContext, "btnBack");
                        if (mWebViewFragment != null) {
                            mWebViewFragment.onBackPressed();
                        } else {
                            Tools.hideSystemSoftInputKeyboard(editText);
                            finish();
                        }
                    }
                });
        // For the tonightChatterList source the left button is replaced by one that always
        // finishes, even when a web fragment is showing.
        if (isFromOuy) {
            fragmentActionBarContainer.setTitleBackground(R.color.uy_title_bar_bg);
            fragmentActionBarContainer.setLeftBtnImage(R.drawable.uy_actionbar_back, new ActionBarFragment.IActionBarLeftOnClickListener() {
                @Override
                public void onClick(View v) {
                    UmsAgent.onCBtn(mContext, "btnBack");
                    finish();
                }
            });
            fragmentActionBarContainer.setTitleNameStyle(R.style.uy_name_style);
        }
    }

    /**
     * init title
     */
    private void initTitle() {
        // Also called alone on the QA path, so it binds replyBtn and editLayout, which the show*
        // methods need, without building the rest of the input bar.
        if (mUserBase != null && fragmentActionBarContainer != null) {
            String nickName = mUserBase.getNickName();
            if (!StringUtils.isEmpty(nickName)) {
                fragmentActionBarContainer.setTitleName(nickName);
            }
        }
        replyBtn = (TextView) findViewById(R.id.reply_ask_contact_tv);
        replyBtn.setOnClickListener(MessageContentActivity.this);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        if (isFromOuy) {
            editLayout.setBackgroundResource(R.color.uy_title_bar_bg);
        }
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        // For uid "1" it marks the thread read, deletes head menu 5 in RenmeVoDb, posts
        // EventHeadMenuDelete(5) once the deletion calls back, and hides the whole input area.
        if (!"1".equals(mUid)) {
            // 非缘约账号显示回复输入框
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            // 移除缘约未读消息
            RenmeVoDb db = RenmeVoDb.getInstance();
            db.setRead(mUid);
            db.deleteHeadMenu(5, new RenmeVoDb.IGetDBCallBack<Void>() {

                @Override
                public void callBack(Void t) {
                    EventBusHelper.getDefault().post(new EventHeadMenuDelete(5));
                }
            });
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * initialize view
     */
    private void initView() {
        // Every path that calls this method registers the activity with EventBusHelper, which is
        // what lets the record events below reach it.
        initTitle();
        EventBusHelper.getDefault().register(this);
        girl_say_hello = (LinearLayout) findViewById(R.id.girl_say_hello);
        girl_say_hello.setTag(TAG_HELLO_ENABLE);
        tv_say_hello = (TextView) findViewById(R.id.tv_say_hello);
        girl_say_hello.setOnClickListener(this);

        // Uses replace, so any fragment already in the container, for example one from an earlier
        // call, gives way to a new chat fragment.
        addFragment(FLAG_MESSAGE_CONTEN_FRAGMENT, R.id.fragment_container);
        hintTextView = (TextView) findViewById(R.id.hint_text_view);
        hintTextView1 = (TextView) findViewById(R.id.hint_text_view_1);
        // 如果匹配条件提示框
        String message = "";
        // Builds the mismatch notice with a pronoun chosen by the peer's gender: 0 picks one
        // pronoun, any other value picks the other.
        if (mUserBase != null) {
            String ta = "";
            if (mUserBase.getGender() == 0) {
                ta = "他";
            } else {
                ta = "她";
            }
            message = "你不符合对方征友要求，可能不会收到回信，建议与其" + ta + "人联系";
        }
        // The extra defaults to 1, so the notice shows right away only when the caller passed 0;
        // hintTextView1 gets the same text but keeps its layout visibility until onSuccess changes
        // it.
        int isConformMatcher = getIntent().getIntExtra("IsConformMatcher", 1);
        if (isConformMatcher == 0) {
            hintTextView.setText(message);
            hintTextView.setVisibility(View.VISIBLE);
        }
        hintTextView1.setText(message);

        voiceIView = (ImageView) findViewById(R.id.voice_img);
        if (isFromOuy) {
            voiceIView.setImageResource(R.drawable.voice_ouy);
        }
        voiceIView.setOnClickListener(this);
        replyAskContactLayout = (LinearLayout) findViewById(R.id.reply_ask_contact_layout);
        voiceHintBtn = (Button) findViewById(R.id.voice_hint_btn);
        if (isFromOuy) {
            voiceHintBtn.setBackgroundResource(R.drawable.ouy_press_btn_bg_selector);
            voiceHintBtn.setTextColor(getResources().getColor(R.color.white));
        }
        // The record dialog is created on the first touch. ACTION_DOWN opens it with a name made
        // of the user id, "_" and the millisecond clock (id 42 gives "42_" plus the clock value),
        // and ACTION_UP closes it if showing. Returning false leaves the button's own touch
        // handling intact.
        voiceHintBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (voiceDialog == null) {
                    voiceDialog = new RecordVoiceDialog(MessageContentActivity.this);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    User user = YYApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        voiceDialog.show(user.getId() + "_" + System.currentTimeMillis());
                        ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
                        // This gender and config test only picks an extra click key here;
                        // onSuccess and the record-complete handler use the same test.
                        if (mReplyCfg != null && user.getGender() == 1
                                && TextUtils.isEmpty(mReplyCfg.getVoiceUrl())
                                && (mReplyCfg.getSendMessageVoice() == 1)) {
                            UmsAgent.onCBtn(mContext, "writtenLetterGo");
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (voiceDialog.isShowing()) {
                        voiceDialog.dismiss();
                    }
                }
                return false;
            }
        });
        editText = (EditText) findViewById(R.id.edit_text);
        if (isFromOuy) {
            editText.setBackgroundResource(R.color.uy_12203f);
            editText.setTextColor(Color.parseColor("#ffffff"));
            editText.setHintTextColor(Color.parseColor("#999999"));
        }
        // On ACTION_UP it switches back to text mode and opens the keyboard; returning false lets
        // the EditText still place the cursor and take focus.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setVoiceIVImgRes(VOICE_IV_FLAG_VOICE);
                    voiceHintBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    smileyViewLayout.setVisibility(View.GONE);
                    isShowVoice = true;
                    Tools.showSystemSoftInputKeyboard(editText);
                }
                return false;
            }
        });
        faceView = (ImageView) findViewById(R.id.face_img);
        faceView.setOnClickListener(this);
        if (isFromOuy) {
            faceView.setImageResource(R.drawable.face_icon_ouy);
        }
        replyView = (ImageView) findViewById(R.id.reply_img);
        if (isFromOuy) {
            replyView.setImageResource(R.drawable.reply_ouy);
        }
        replyView.setOnClickListener(this);
        smileyViewLayout = (LinearLayout) findViewById(R.id.smiley_view_layout);
        SmileyView smileyView = (SmileyView) findViewById(R.id.smiley_view);
        // Binding makes smileys picked in the panel go into this same EditText.
        smileyView.bindEditText(editText);
        sendView = (TextView) findViewById(R.id.send_btn);
        if (isFromOuy) {
            sendView.setBackgroundResource(R.drawable.ouy_send_btn_bg_selector);
            sendView.setTextColor(getResources().getColor(R.color.white));
        }
        sendView.setOnClickListener(this);

        // Swaps the send button with the quick-reply button as the text changes: non-empty text
        // shows send, and empty text, even after deleting the last character, brings back quick
        // reply.
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && !StringUtils.isEmpty(s.toString())) {
                    sendView.setVisibility(View.VISIBLE);
                    replyView.setVisibility(View.GONE);
                } else {
                    replyView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * set voice iv src image res
     */
    private void setVoiceIVImgRes(int flag) {
        // Any flag other than the two constants leaves the icon unchanged.
        if (flag == VOICE_IV_FLAG_VOICE) {
            if (isFromOuy) {
                voiceIView.setImageResource(R.drawable.voice_ouy);
            } else {
                voiceIView.setImageResource(R.drawable.voice);
            }
        } else if (flag == VOICE_IV_FLAG_SOFT) {
            if (isFromOuy) {
                voiceIView.setImageResource(R.drawable.soft_icon_ouy);
            } else {
                voiceIView.setImageResource(R.drawable.soft_icon);
            }
        }
    }

    /**
     * 检查用户关系
     */
    private void checkUserRelationship() {
        // onSuccess expects the result of this call as a CheckUserRelationshipResponse under the
        // "/msg/newUserRelationship" path, and onResponeStart shows the loading dialog for that
        // path.
        CheckUserRelationshipRequest request = new CheckUserRelationshipRequest(mUid);
        RequestApiData.getInstance().checkUserRelationship(request, CheckUserRelationshipResponse.class, this);

    }

    /**
     * 自我介绍
     *
     * @param uid
     */
    private void replyIntroduceSelf(String uid) {
        // The result comes back to onSuccess under "/msg/replyCall", where it is cast to
        // ReplyCallResponse without a type check.
        ReplyCallRequest request = new ReplyCallRequest(uid);
        RequestApiData.getInstance().replyCall(request, ReplyCallResponse.class, this);
    }


    /**
     * Add a Fragment.
     *
     * @param tag         The tag of the Fragment.
     * @param containerId The id of ViewGroup which the Fragment will be added to .
     */
    private void addFragment(String tag, int containerId) {
        // replace removes whatever the container held. commitAllowingStateLoss lets this run from
        // a network callback even after state has been saved, and an IllegalStateException is only
        // printed.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(containerId, getFragmentByTag(tag), tag);
        try {
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the Fragment by tag
     *
     * @param tag
     * @return
     */
    private Fragment getFragmentByTag(String tag) {
        // Builds a fresh instance on every call and stores it in the field for its tag; a tag with
        // no match gives null. Fields set earlier keep their references, so once a web fragment
        // exists, back presses go to it.
        Fragment newFragment = null;
        if (FLAG_MESSAGE_CONTEN_FRAGMENT.equals(tag)) {
            messageContenFragment = new MessageContenFragment();
            newFragment = messageContenFragment;
        } else if (FLAG_MESSAGE_QA_FRAGMENT.equals(tag)) {
            mMessageQaFragment = MessageQaFragment.newInstance(mUid);
            newFragment = mMessageQaFragment;
        } else if (FLAG_MESSAGE_WEB_VIEW_FRAGMENT.equals(tag)) {
            mWebViewFragment = WebViewFragment.newInstance(mPayUrl);
            newFragment = mWebViewFragment;
        }
        return newFragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch restores the icon, button and panel
        // visibility that its mode needs.
        int id = v.getId();
        if (id == R.id.voice_img) {
            UmsAgent.onCBtn(mContext, "chatVoiceIconClick");
            // Switches to voice mode: shows the hold-to-talk button, hides the field, the smiley
            // panel and the send button, and closes the keyboard.
            if (isShowVoice) {
                setVoiceIVImgRes(VOICE_IV_FLAG_SOFT);
                voiceHintBtn.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);

                smileyViewLayout.setVisibility(View.GONE);
                replyView.setVisibility(View.VISIBLE);
                sendView.setVisibility(View.GONE);
                //隐藏键盘
                Tools.hideSystemSoftInputKeyboard(editText);
            } else {
                setVoiceIVImgRes(VOICE_IV_FLAG_VOICE);
                voiceHintBtn.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);

                // When returning to text mode, send or quick reply is chosen from the current
                // text, because the TextWatcher only fires on changes.
                String text = editText.getText().toString();
                if (!StringUtils.isEmpty(text)) {
                    sendView.setVisibility(View.VISIBLE);
                    replyView.setVisibility(View.GONE);
                } else {
                    replyView.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                }

                smileyViewLayout.setVisibility(View.GONE);
                editText.requestFocus();
                Tools.showSystemSoftInputKeyboard(editText);
            }
            // Flipped after either branch, so taps alternate between voice and text mode.
            isShowVoice = !isShowVoice;
        } else if (id == R.id.edit_text) {
            UmsAgent.onCBtn(mContext, "chatEditIconClick");
            setVoiceIVImgRes(VOICE_IV_FLAG_VOICE);
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);

            smileyViewLayout.setVisibility(View.GONE);
            isShowVoice = true;

            Tools.showSystemSoftInputKeyboard(editText);
        } else if (id == R.id.face_img) {
            UmsAgent.onCBtn(mContext, "chatFaceIconClick");
            setVoiceIVImgRes(VOICE_IV_FLAG_VOICE);
            voiceHintBtn.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);

            // The smiley panel and the keyboard are kept opposite: opening the panel hides the
            // keyboard and closing it reopens the keyboard.
            if (!smileyViewLayout.isShown()) {
                smileyViewLayout.setVisibility(View.VISIBLE);
                Tools.hideSystemSoftInputKeyboard(editText);
            } else {
                Tools.showSystemSoftInputKeyboard(editText);
                smileyViewLayout.setVisibility(View.GONE);
            }
            isShowVoice = true;
        } else if (id == R.id.reply_img) {
            UmsAgent.onCBtn(mContext, "chatQuickReplyIconClick");
            // A picked quick reply goes straight to the chat fragment and never passes through
            // editText.
            if (quickReplyArray == null) {
                quickReplyArray = getResources().getStringArray(R.array.quick_reply_array);
            }
            CommonDiaLog diaLog = CommonDiaLog.newInstance(7, quickReplyArray, new CommonDiaLog.DialogItemListener() {

                @Override
                public void onItemClickListener(int position, String text) {
                    if (messageContenFragment != null) {
                        messageContenFragment.sendMessage(text);
                    }
                }
            });
            diaLog.show(getSupportFragmentManager());
            Tools.hideSystemSoftInputKeyboard(editText);
        } else if (id == R.id.send_btn) {
            UmsAgent.onCBtn(mContext, "chatSendIconClick");
            setVoiceIVImgRes(VOICE_IV_FLAG_VOICE);
            voiceHintBtn.setVisibility(View.GONE);
            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
            }
            // The send button is hidden before the content is checked; clearing the field after
            // sending is left to clearEditText.
            sendView.setVisibility(View.GONE);
            if (editText == null) {
                if (LogUtils.DEBUG) {
                    LogUtils.e("发送输入框mInputEdittext为空了！！！");
                }
            } else {
                String content = editText.getText().toString();// 输入框的内容
                if (StringUtils.isEmpty(content)) {
                    // 内容为空
                    Tools.showToast("请输入消息内容");
                } else {
                    if (messageContenFragment != null) {
                        messageContenFragment.sendMessage(editText.getText().toString());
                    }
                    isShowVoice = true;
                }
            }
        } else if (id == R.id.reply_ask_contact_tv) {
            // isAgreedIntoChat is checked first, then isIntroduceSelf, and anything else opens
            // mPayUrl in the web view activity.
            if (isAgreedIntoChat) {// 同意    并进入聊天
                showInvitationVoiceChatDialog();
            } else if (isIntroduceSelf) {// 回复 + 自我介绍
                if (mUserBase != null) {
                    UmsAgent.onCBtn(mContext, "chatReplayAndSelfIntroductionClick");
                    replyIntroduceSelf(mUserBase.getId());// 自我介绍
                }
            } else {// 回复 + 询问联系方式
                // 进入webView客户端 购买服务
                UmsAgent.onCBtn(mContext, "messageContentReplyContact");
                showWebViewActivity(mPayUrl, "购买服务");
            }
        } else if (id == R.id.girl_say_hello) {
            // Requires a tag, a tag other than TAG_HELLO_UNABLE and an existing chat fragment
            // before sayHello is called.
            if (v.getTag() != null && (v.getTag().toString() != TAG_HELLO_UNABLE) && messageContenFragment != null) {
                messageContenFragment.sayHello();
            }
        }
    }

    /**
     * jump to buy
     */
    public void showBuy() {
        // Opens the same purchase page as the reply button's default branch, using whatever
        // mPayUrl holds at that moment.
        showWebViewActivity(mPayUrl, "购买服务");
    }

    /**
     * clear edit text view data
     */
    public void clearEditText() {
        // Emptying the text also fires the TextWatcher, which brings back the quick-reply button.
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * on pause
     */
    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground.
        super.onPause();
        // 隐藏输入法
        Tools.hideSystemSoftInputKeyboard(editText);
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 隐藏输入法
        Tools.hideSystemSoftInputKeyboard(editText);
        // The QA and pay-URL paths never reach initView and so never register; the try block lets
        // unregister fail quietly in that case.
        try {
            EventBusHelper.getDefault().unregister(this);
        } catch (Exception e) {
            // 未注册时忽略
        }
    }

    /**
     * 显示回复按钮
     *
     * @param btnText
     * @param payUrl
     */
    public void showReplyBtn(String btnText, String payUrl) {
        // Clears both flags so a click on the reply button falls through to the pay-URL branch; an
        // empty btnText shows the default string, and mPayUrl is stored even when replyBtn is not
        // bound.
        isIntroduceSelf = false;
        isAgreedIntoChat = false;
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(btnText)) {
                replyBtn.setText(btnText);
            } else {
                replyBtn.setText(R.string.str_reply_ask_contact);
            }
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
        mPayUrl = payUrl;
    }

    /**
     * 显示自我介绍
     */
    public void showReplyIntroduceSelfBtn() {
        // Sets no flag itself; onSuccess sets isIntroduceSelf before calling this, otherwise the
        // button would act as the pay button.
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            replyBtn.setText(R.string.str_reply_introduce_self);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 同意并进入聊天按钮
     */
    public void showAgreedIntoChatBtn() {
        // Like the method above, it relies on the caller having set isAgreedIntoChat so that the
        // click opens the invitation dialog.
        if (replyBtn != null) {
            replyBtn.setVisibility(View.VISIBLE);
            replyBtn.setText("同意并进入聊天");
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示瓶子未送达
     *
     * @param replyHint
     */
    public void showBottleSendHint(String replyHint) {
        // Hides the whole input bar and the keyboard; an empty replyHint keeps the layout's own
        // text in bottle_send_hint_tv.
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
        Tools.hideSystemSoftInputKeyboard(editText);
        TextView hintView = (TextView) findViewById(R.id.bottle_send_hint_tv);
        if (!StringUtils.isEmpty(replyHint)) {
            hintView.setText(replyHint);
        }
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * show edit text
     */
    public void showEditText() {
        // Leaves the smiley panel as it is, unlike the other mode methods.
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show layout none
     */
    public void showNone() {
        // Hides the reply button, the input bar and the smiley panel; onSuccess uses it for reply
        // type 0 and after a successful reply call.
        if (replyBtn != null) {
            replyBtn.setVisibility(View.GONE);
        }
        if (editLayout != null) {
            editLayout.setVisibility(View.GONE);
        }
        if (smileyViewLayout != null) {
            smileyViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * get user info btn type
     *
     * @return
     */
    public int getUserInfoBtnType() {
        // Reports 0 until a relationship response sets the value.
        return this.userInfoBtnType;
    }

    /**
     * get write card count
     *
     * @return
     */
    public int getWriteCardCount() {
        return this.writeCardCount;
    }

    /**
     * onResponeStart
     */
    @Override
    public void onResponeStart(String method) {
        // Only the two known paths show a loading dialog, each with its own text; any other path
        // is ignored.
        if ("/msg/newUserRelationship".equals(method)) {
            showLoadingDialog("正在加载数据");
        } else if ("/msg/replyCall".equals(method)) {
            showLoadingDialog("加载中...");
        }
    }

    /**
     * onLoading
     */
    @Override
    public void onLoading(String method, long count, long current) {
    }

    /**
     * onSuccess
     */
    @Override
    public void onSuccess(String method, Object object) {
        // isShowQa 1 adds the QA fragment with only initTitle, so no input bar and no EventBus
        // registration. Value 0 goes on to the reply modes, and any other value changes nothing.
        if ("/msg/newUserRelationship".equals(method)) {
            if (object instanceof CheckUserRelationshipResponse) {
                CheckUserRelationshipResponse response = (CheckUserRelationshipResponse) object;
                userInfoBtnType = response.getUserInfoBtnType();
                writeCardCount = response.getWriteCardCount();
                int isShowQa = response.getIsShowQa();
                if (isShowQa == 1) {// 显示常见问题界面
                    initTitle();
                    addFragment(FLAG_MESSAGE_QA_FRAGMENT, R.id.fragment_container);
                } else if (isShowQa == 0) {
                    int replyType = response.getReplyType();
                    // Cleared first so a flag from an earlier response cannot change what the
                    // reply button does now.
                    isIntroduceSelf = false;
                    isAgreedIntoChat = false;
                    // The pay-URL mode skips initView because its web fragment takes the container
                    // and needs no input bar.
                    if (replyType != REPLY_TYPE_ENTER_PAY_URL) {
                        initView();
                    }
                    switch (replyType) {
                        case REPLY_TYPE_SHOW_NONE:
                            showNone();
                            break;
                        case REPLY_TYPE_SHOW_REPLY:
                            showEditText();
                            String content = response.getContent();
                            if (!StringUtils.isEmpty(content)) {
                                // The guide shows only when the caller passed isShowMsgGuide 0 and
                                // the response carries content; afterwards
                                // RenmeVoDb.setShowMsgGuide records it for this uid.
                                int isShowMsgGuide = getIntent().getIntExtra("isShowMsgGuide", 1);
                                if (isShowMsgGuide == 0) {
                                    if (YYApplication.getInstance().getCurrentUser() != null) {
                                        User user = YYApplication.getInstance().getCurrentUser();
                                        // 显示语音按钮
                                        ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
                                        replyAskContactLayout.setVisibility(View.VISIBLE);
                                        // A gender 1 user whose config has an empty voice URL and
                                        // sendMessageVoice 1 starts in voice mode with the voice
                                        // guide text; anyone else gets the content as a text hint.
                                        if ((user.getGender() == 1 && mReplyCfg != null
                                                && TextUtils.isEmpty(mReplyCfg.getVoiceUrl()) && (mReplyCfg
                                                .getSendMessageVoice() == 1))) {
                                            //语音
                                            setVoiceIVImgRes(VOICE_IV_FLAG_SOFT);
                                            voiceHintBtn.setVisibility(View.VISIBLE);
                                            editText.setVisibility(View.GONE);

                                            smileyViewLayout.setVisibility(View.GONE);
                                            replyView.setVisibility(View.VISIBLE);
                                            sendView.setVisibility(View.GONE);
                                            //隐藏键盘
                                            Tools.hideSystemSoftInputKeyboard(editText);
                                            // Set to false so the next voice_img tap switches back
                                            // to text mode.
                                            isShowVoice = false;

                                            if (!TextUtils.isEmpty(mReplyCfg.getVoiceGuideText())) {
                                                hintTextView1.setText(mReplyCfg.getVoiceGuideText());
                                            }
                                            hintTextView1.setVisibility(View.VISIBLE);
                                        } else {
                                            //文字
                                            hintTextView1.setVisibility(View.GONE);
                                            hintTextView.setText(content);
                                            hintTextView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        hintTextView1.setVisibility(View.GONE);
                                        hintTextView.setText(content);
                                        hintTextView.setVisibility(View.VISIBLE);
                                    }
                                    RenmeVoDb db = RenmeVoDb.getInstance();
                                    db.setShowMsgGuide(mUid);
                                }
                            }
                            break;
                        case REPLY_TYPE_REPLY_ASK_CONTACT:
                            showReplyBtn(response.getBtnText(), response.getPayUrl());
                            break;
                        case REPLY_TYPE_REPLY_INTRODUCE_SELF:
                            isIntroduceSelf = true;
                            showReplyIntroduceSelfBtn();
                            break;
                        case REPLY_TYPE_REPLY_BOTTLE_SEND_HINT:
                            showBottleSendHint("");
                            break;
                        case REPLY_TYPE_ENTER_PAY_URL:
                            // The pay page sets the title and a refresh button that reloads
                            // mWebViewFragment, then replaces the container with the web fragment
                            // built from this URL.
                            mPayUrl = response.getPayUrl();
                            if (fragmentActionBarContainer != null) {
                                // 标题栏名称
                                fragmentActionBarContainer.setTitleName("购买服务");
                                fragmentActionBarContainer.setRightBtnImage(R.drawable.btn_refresh_selector, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UmsAgent.onCBtn(mContext, "btnRefresh");
                                        if (mWebViewFragment != null) {
                                            mWebViewFragment.onRefresh();// 刷新
                                        }
                                    }
                                });
                            }
                            addFragment(FLAG_MESSAGE_WEB_VIEW_FRAGMENT, R.id.fragment_container);
                            break;
                        case REPLY_TYPE_AGREED_INTO_CHAT:
                            isAgreedIntoChat = true;
                            showAgreedIntoChatBtn();
                            break;
                    }
                }
            }
        } else if ("/msg/replyCall".equals(method)) {
            // On isSucceed 1, non-empty content is sent through the chat fragment and the bar is
            // hidden. msgCode 1 then opens TrialRecordingMakeFriendView with from
            // "replyAndIntroduce", and msgCode 2 shows WomanUploadPortrait. Any other isSucceed
            // shows the server's message as a toast.
            ReplyCallResponse response = (ReplyCallResponse) object;
            if (response.getIsSucceed() == 1) {
                String content = response.getContent();
                if (!StringUtils.isEmpty(content)) {
                    messageContenFragment.sendMessage(content, false);
                    showNone();
                }
                if (response.getMsgCode() == 1) {
                    UmsAgent.onCBtn(this, "replyAndIntroduceGo");
                    Intent intent = new Intent(YYApplication.getInstance(), TrialRecordingMakeFriendView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 前端打开
                    intent.putExtra("from", "replyAndIntroduce");
                    startActivity(intent);
                } else if (response.getMsgCode() == 2) {
                    WomanUploadPortrait.newInstance().show(getSupportFragmentManager(), this);
                }
            } else {
                Tools.showToast(response.getMsg());
            }
            dismissLoadingDialog();
        }
        // Runs for every path, so the finished task is removed from RequestApiData whatever the
        // outcome.
        RequestApiData.getInstance().removeAsyncTask(this, method);
    }

    /**
     * onFailure
     */
    @Override
    public void onFailure(String method, Throwable error, int errorNo, String strMsg) {
        // user token failure
        if (errorNo == -99) {
            // errorNo -99 sends the "com.yy.RESET_LOGIN" broadcast with the code and message.
            // Every failure toasts a non-empty strMsg and closes the loading dialog.
            Intent intent = new Intent("com.yy.RESET_LOGIN");
            intent.putExtra("errorCode", errorNo);
            intent.putExtra("errorMsg", strMsg);
            YYApplication.getInstance().sendBroadcast(intent);
        }
        if (!StringUtils.isEmpty(strMsg)) {
            Tools.showToast(strMsg);
        }
        dismissLoadingDialog();
        RequestApiData.getInstance().removeAsyncTask(this, method);
    }

    /**
     * 显示WebViewClose button
     */
    public void showWebViewCloseBtn() {
        // Replaces the left button with a close button that finishes the activity straight away,
        // without passing through the web fragment.
        if (fragmentActionBarContainer != null) {
            // title left2 button
            fragmentActionBarContainer.setLeftBtnStyle(R.style.title_bar_left2_btn_style);
            fragmentActionBarContainer.setLeftBtnName("关闭", new ActionBarFragment.IActionBarLeftOnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageContentActivity.this.finish();
                }
            });
        }
    }

    /**
     * on key down
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open smiley panel, then goes to the web fragment if one exists, and
        // only then takes the default path; returning true marks the key as used.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (smileyViewLayout != null && smileyViewLayout.getVisibility() == View.VISIBLE) {
                smileyViewLayout.setVisibility(View.GONE);
            } else {
                if (mWebViewFragment != null) {
                    mWebViewFragment.onBackPressed();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void noticeAudioMsg(String content) {
        // Uses com.yy.widget.Toast, made once and centred; later calls only change its text before
        // showing it again.
        if (toastRemaining == null) {
            toastRemaining = Toast.makeText(mContext, content, android.widget.Toast.LENGTH_SHORT);
            toastRemaining.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toastRemaining.setText(content);
        }
        toastRemaining.show();
    }

    /**
     * Receives recording status posts once initView has registered the activity, and shows each
     * message through the shared toast.
     */
    public void onEventMainThread(EventRecordStatus record) {
        if (record != null) {
            noticeAudioMsg(record.msg);
        }
    }

    /**
     * When event.auto is set the record dialog is closed here. The file at event.filePath then
     * goes to the chat fragment with its timeLength, and the same gender and config test as
     * elsewhere adds a click key.
     */
    public void onEventMainThread(EventRecordComplete event) {
        if (event != null) {
            if (event.auto) {
                voiceDialog.dismiss();
            }
            File audioFile = new File(event.filePath);
            if (messageContenFragment != null) {
                messageContenFragment.sendVoiceMessage(audioFile, event.timeLength);
                User user = YYApplication.getInstance().getCurrentUser();
                if (user != null) {
                    ReplyCfg mReplyCfg = Tools.getReplyCfgVoice();
                    if (mReplyCfg != null && user.getGender() == 1
                            && TextUtils.isEmpty(mReplyCfg.getVoiceUrl())
                            && (mReplyCfg.getSendMessageVoice() == 1)) {
                        UmsAgent.onCBtn(mContext, "writtenLetterSuccess");
                    }
                }
                /*
                如果这里需要是否真的已经成功发出去就需要增加接口回调才能知道什么时候成功
				 */
            }
        }
    }

    /**
     * 显示善意服务Dialog
     */
    private void showGoodFaithServiceDialog() {
        // Shown only in the app that Tools.isRenmeVoApp checks for, and only to gender 1 users or
        // to gender 0 users with isMonthly 1. A RenmeVoDb flag set right after showing keeps it to
        // once.
        User user = YYApplication.getInstance().getCurrentUser();
        if (user != null && Tools.isRenmeVoApp()) {
            int gender = user.getGender();
            int isMonthly = user.getIsMonthly();
            if ((gender == 1) || (gender == 0 && isMonthly == 1)) {
                RenmeVoDb db = RenmeVoDb.getInstance();
                if (!db.isShowGoodFaithService()) {
                    GoodFaithServiceDialog dialog = GoodFaithServiceDialog.newInstance();
                    dialog.show(getSupportFragmentManager(), "dialog");
                    UmsAgent.onCBtn(mContext, "goodFaithServiceDialog");
                    db.setShowGoodFaithService();
                }
            }
        }
    }

    /**
     * 询问邀请语音聊天
     */
    private void showInvitationVoiceChatDialog() {
        // Passes an empty image URL when the peer has no Image; does nothing when mUserBase is
        // null.
        if (mUserBase != null) {
            String imageUrl = "";
            Image image = mUserBase.getImage();
            if (image != null) {
                imageUrl = image.getThumbnailUrl();
            }
            // 获取fragment实例
            InvitationVoiceChatDialog dialog = InvitationVoiceChatDialog.newInstance(mUserBase.getId(), imageUrl,
                    mUserBase.getNickName());
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a tap outside editLayout hides the keyboard and clears focus from a
        // focused EditText. A tap outside both editLayout and the smiley panel hides a visible
        // panel. Other actions go to the window first and then to onTouchEvent.
        boolean ret = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(editLayout, ev) && v != null && v instanceof EditText) {
                Tools.hideSystemSoftInputKeyboard((EditText) v);
                v.clearFocus();
            }
            // Because a null view gives false, the && chain stops before
            // smileyViewLayout.getVisibility() whenever either layout is unbound.
            if (isShouldHideSmileyView(editLayout, ev)
                    && isShouldHideSmileyView(smileyViewLayout, ev)
                    && smileyViewLayout.getVisibility() == View.VISIBLE) {
                smileyViewLayout.setVisibility(View.GONE);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * is should hide edit text
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Tests the touch against the view's box in window coordinates with strict bounds, so a
        // touch on the edge counts as outside. For a view at (0,1000) sized 1080x150, a touch at y
        // 900 gives true and one at (500,1050) gives false. A null view gives false.
        if (v != null) {
            int[] leftTop = {0, 0};
            // get input location
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // click EditText event
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 是否隐藏表情界面
     *
     * @param v
     * @param event
     * @return
     */
    public boolean isShouldHideSmileyView(View v, MotionEvent event) {
        // Uses the same box test as isShouldHideInput: true means the touch fell outside v, and a
        // null v gives false.
        if (v != null) {
            int[] leftTop = {0, 0};
            // get input location
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // click EditText event
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the four values under the same keys that recoverData reads back.
        if (outState != null) {
            outState.putString("from", from);
            outState.putSerializable("userBase", mUserBase);
            outState.putSerializable("ouyu_messagebox", msgBoxFromOuy);
            outState.putSerializable("ouyu_message", msgUserInfoFromOuy);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // recoverData runs again here after onCreate has already read the same bundle, so the
        // fields get the same saved values a second time.
        super.onRestoreInstanceState(savedInstanceState);
        recoverData(savedInstanceState);
    }

    public void showEditLayoutOrGirlSayHello(int tag) {
        // Does nothing until initView has bound both views, and changes a visibility only when it
        // differs from the one wanted.
        if (editLayout != null && girl_say_hello != null) {
            if (tag == FLAG_EDIT_LAY) {
                if (editLayout.getVisibility() != View.VISIBLE) {
                    editLayout.setVisibility(View.VISIBLE);
                }
                if (girl_say_hello.getVisibility() != View.GONE) {
                    girl_say_hello.setVisibility(View.GONE);
                }
            } else {
                if (editLayout.getVisibility() != View.GONE) {
                    editLayout.setVisibility(View.GONE);
                }
                if (girl_say_hello.getVisibility() != View.VISIBLE) {
                    girl_say_hello.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public void updateGirlSayHelloUi(String tag) {
        // Acts only for a gender 1 user from tonightChatterList, a source for which onCreate
        // always runs initView, so the views are bound. Tag "0" gives the active style and
        // TAG_HELLO_ENABLE, "1" the muted style and TAG_HELLO_UNABLE, and any other tag only makes
        // the view visible.
        if (YYPreferences.getInstance().getGender() == 1 && "tonightChatterList".equals(from)) {
            girl_say_hello.setVisibility(View.VISIBLE);
            //招呼状态，0: 可以招呼; 1: 男方已招呼
            if ("0".equals(tag)) {
                girl_say_hello.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ouy_girl_sayh_selector));
                tv_say_hello.setTextColor(Color.parseColor("#b8e0ff"));
                tv_say_hello.setText("赏他个机会");
                girl_say_hello.setTag(MessageContentActivity.TAG_HELLO_ENABLE);
            } else if ("1".equals(tag)) {
                girl_say_hello.setBackgroundColor(Color.parseColor("#1b344e"));
                tv_say_hello.setTextColor(Color.parseColor("#718ca8"));
                tv_say_hello.setText("请耐心等待他的回复");
                girl_say_hello.setTag(MessageContentActivity.TAG_HELLO_UNABLE);
            }
        }
    }
}
