/*
 * Shows a frameless dialog in one of two layouts, chosen by the int argument, and sends the user's
 * OK through RequestApiData with this dialog as the callback. Type 1 asks the server for the claim
 * at once. Type 2 first needs a text of at least 20 characters, saves it, and sends the same claim
 * only after the save succeeds. The network callbacks route by API path, show and hide the host
 * activity's loading dialog, and on a successful claim post two refresh events, close the dialog
 * and, for type 1, open CustomCallActivity. Show and dismiss are wrapped to fall back to
 * transactions that allow state loss.
 */
package com.app.widget.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.RefreshMsgBoxAdvertEvent;
import com.app.event.RefreshYuanFenAdvertEvent;
import com.app.model.request.SetSayHelloRequest;
import com.app.model.response.ObtainMsgHelperResponse;
import com.app.model.response.SetSayHelloResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.CustomCallActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.yy.util.net.NewHttpResponeCallBack;

public class ReceiveLetterDialog extends DialogFragment implements View.OnClickListener, NewHttpResponeCallBack {
    private TextView tv0;
    private TextView tv1;
    private TextView tv2;
    private Button btnCancel;
    private Button btnOk;
    /**
     * Read from the arguments in onCreateView. 1 or 2 picks both the layout and the OK action; any
     * other value leaves the dialog without a view.
     */
    private int type;

    private EditText et;

    /**
     * Assigned in initView by casting the host activity, so the dialog must be shown from a
     * YYBaseActivity. The network callbacks use it for the loading dialog, the finishing check and
     * starting the next activity.
     */
    YYBaseActivity mContext;

    /**
     * Stores the type under "entrance_1", the key onCreateView reads back. Arguments are kept when
     * the fragment is re-created, unlike a field set directly.
     */
    public static ReceiveLetterDialog newInstance(int type) {
        ReceiveLetterDialog receiveLetterDialog = new ReceiveLetterDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("entrance_1", type);
        receiveLetterDialog.setArguments(bundle);
        return receiveLetterDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AgePickerTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Requires the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        type = getArguments().getInt("entrance_1");

        // For a type other than 1 or 2 nothing is inflated and null is returned, so initView is
        // skipped and the fragment has no view.
        if (type == 1) {
            rootView = inflater.inflate(R.layout.receiving_letter_treasure1, null);
        } else if (type == 2) {
            rootView = inflater.inflate(R.layout.receiving_letter_treasure, null);
        }

        if (rootView != null) {
            initView(rootView);
        }

        return rootView;
    }

    private void initView(View rootView) {
        mContext = (YYBaseActivity) getActivity();
        tv1 = (TextView) rootView.findViewById(R.id.receiving_letter_treasure_dialog_2);
        tv2 = (TextView) rootView.findViewById(R.id.receiving_letter_treasure_dialog_3);

        // Each layout has only its own extra view: the edit text exists only for type 2 and the
        // title only for type 1. et and tv0 stay null in the other type, and every later use
        // checks the type first.
        if (type == 2)
            et = (EditText) rootView.findViewById(R.id.receiving_letter_treasure_dialog_et);
        if (type == 1)
            tv0 = (TextView) rootView.findViewById(R.id.receiving_letter_treasure_dialog_0);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnOk = (Button) rootView.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // The views must be looked up before initViewData fills them.
        initViewData();
        setViewListener(rootView);
    }

    private void setViewListener(View rootView) {
        // The root fills the window and its first child is the visible card. The child's bounds
        // are in the root's coordinates, the same frame as event.getX/getY, so a touch outside the
        // card dismisses. Returning false leaves the event unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ViewGroup) {
                    View layoutView = ((ViewGroup) v).getChildAt(0);
                    if (layoutView != null) {
                        float y = event.getY();
                        float x = event.getX();
                        Rect rect = new Rect(layoutView.getLeft(), layoutView.getTop(),
                                layoutView.getRight(), layoutView.getBottom());
                        if (!rect.contains((int) x, (int) y)) {
                            dismiss();
                        }
                        rect.setEmpty();
                    }
                }
                return false;
            }
        });
    }

    private void initViewData() {
        if (type == 1)
            tv0.setText(getString(R.string.receiving_letter_treasure_dialog_text_0));

        String html2 = getString(R.string.receiving_letter_treasure_dialog_text_2) + "<font color=#dd368c>"
                + getString(R.string.receiving_letter_treasure_dialog_text_21) + "</font>";
        // The Spanned is set as it is, so the font tags color the second part of each text.
        CharSequence styled2 = Html.fromHtml(html2);

        String html3 = getString(R.string.receiving_letter_treasure_dialog_text_3) + "<font color=#dd368c>"
                + getString(R.string.receiving_letter_treasure_dialog_text_31) + "</font>";
        CharSequence styled3 = Html.fromHtml(html3);

        tv1.setText(styled2);
        tv2.setText(styled3);

    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_cancel == v.getId()) {
            dismiss();
        } else if (R.id.btn_ok == v.getId()) {
            // Type 1 claims directly. Type 2 must save its text first, and the claim then follows
            // from onSuccess.
            if (type == 1) {
                getByFree();
            } else if (type == 2) {
                save();
            }
        }
    }

    private void save() {
        String content = et.getText().toString();
        // A text of 19 characters only shows the toast asking for at least 20 and sends nothing;
        // at 20 characters the save request goes out.
        if(content.length()<20){
            Tools.showToast("不少于20字");
        }else{
            // The claim is sent only once the server has saved the text (see onSuccess).
            RequestApiData.getInstance().setSayHello(
                    new SetSayHelloRequest(content),
                    SetSayHelloResponse.class, this);
        }
    }

    /**
     * Shared by both types: called directly for type 1 and after a successful save for type 2. Its
     * reply is handled under "/setting/obtainMsgHelper" in onSuccess.
     */
    private void getObtainMsgHelper() {
        RequestApiData.getInstance().obtainMsgHelper(
                ObtainMsgHelperResponse.class, this);
    }

    private void getByFree() {
        getObtainMsgHelper();
    }

    @Override
    public void dismiss() {
        // Tries the dismissal that allows state loss first, so closing from a network callback
        // after the host has saved its state does not throw. If that still fails, the plain
        // dismiss is tried.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show throws IllegalStateException once the host's state is saved. The fallback
        // adds the fragment in a new transaction committed with state loss allowed, and any error
        // there is only logged.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when showing throws; otherwise it holds the back stack id from super.show.
        int backStackId = -1;
        try {
            backStackId = super.show(transaction, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return backStackId;
    }

    @Override
    public void onResponeStart(String apiName) {
        // This runs once per request, so type 2 shows the loading dialog again for the claim.
        mContext.showLoadingDialog("正在保存...");
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        // Replies that arrive once the host is gone or finishing are ignored entirely, including
        // closing the loading dialog.
        if (mContext != null && !mContext.isFinishing()) {
            if ("/setting/setSayHello".equals(apiName)) {
                if (object instanceof SetSayHelloResponse) {
                    // Only isSucceed 1 counts as success; every other value shows the failure
                    // toast and sends no claim.
                    if (((SetSayHelloResponse) object).getIsSucceed() == 1) {
                        Tools.showToast("保存成功");
                    } else {
                        Tools.showToast("保存失败");
                    }
                    // Closed before the claim is sent, so the claim's own onResponeStart can show
                    // it again.
                    mContext.dismissLoadingDialog();
                    if (((SetSayHelloResponse) object).getIsSucceed() == 1) {
                        getObtainMsgHelper();
                    }
                }
            } else if ("/setting/obtainMsgHelper".equals(apiName)) {
                if (object instanceof ObtainMsgHelperResponse) {
                    if (((ObtainMsgHelperResponse) object).getIsSucceed() == 1) {
                        Tools.showToast("领取成功");
                        // Both events are posted before the dialog closes. Only type 1 then moves
                        // on to another screen.
                        EventBusHelper.getDefault().post(new RefreshMsgBoxAdvertEvent());
                        EventBusHelper.getDefault().post(new RefreshYuanFenAdvertEvent());//刷新缘分墙广告布局
                        dismiss();
                        if (type == 1) {
                            Intent i = new Intent(YYApplication.getInstance(), CustomCallActivity.class);
                            mContext.startActivity(i);
                        }

                    } else if (((ObtainMsgHelperResponse) object).getIsSucceed() == 3) {
                        Tools.showToast("");
                    } else {
                        Tools.showToast("领取失败");
                    }
                    // Reached for every claim result, so the loading dialog closes whether the
                    // claim succeeded or not.
                    mContext.dismissLoadingDialog();
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        if ("/setting/setSayHello".equals(apiName)) {
            Tools.showToast("保存失败");
        } else if ("/setting/obtainMsgHelper".equals(apiName)) {
            Tools.showToast("领取失败");
        }
        // Any failure of either request closes the loading dialog and this dialog. Unlike
        // onSuccess, there is no check on the host here.
        mContext.dismissLoadingDialog();
        dismiss();
    }

}
