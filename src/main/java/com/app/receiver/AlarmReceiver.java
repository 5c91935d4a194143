/*
 * Drives message polling with AlarmManager, where each loop broadcast schedules the next one-shot
 * alarm before it fetches, so polling runs as a chain of single alarms. A connectivity change
 * turns the stored loop-push flag off when no network is usable. When a network is back and the
 * flag is off, it restarts the chain and sets the flag. refreshLoopMsg fetches at once, at most
 * every two seconds. Both fetch paths pass responses to analysisObj, which stores the next polling
 * cursor and builds a PushMsg for ShowNotification.
 */
package com.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.event.NoReadSeeMeEvent;
import com.app.event.ShowOuyEnterEvent;
import com.app.model.MsgBox;
import com.app.model.PushMsg;
import com.app.model.request.GetLoopMsgRequest;
import com.app.model.response.GetLoopMsgResponse;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.yy.util.LogUtils;
import com.yy.util.file.FileUtils;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;

/**
 * The receiver also serves as the callback for its own polling request in getNotification.
 */
public class AlarmReceiver extends BroadcastReceiver implements NewHttpResponeCallBack {

    public static final String LOOP_TAG = "loop";

    /**
     * Start and stop both use this request code with an equal intent, so each schedule replaces
     * the pending alarm instead of adding another, and cancel finds it.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 20;
    /**
     * Minimum gap between two refreshLoopMsg requests in milliseconds: 2 * 1000 = 2000.
     */
    private static final long lastIntervalTime = 2 * 1000;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (LogUtils.DEBUG) {
            LogUtils.w(LOOP_TAG, "AlarmReceiver action " + action);
            FileUtils.writeFileSdcard("AlarmReceiver action " + action);
        }
        if (LogUtils.DEBUG) {
            LogUtils.w(LOOP_TAG, "AlarmReceiver 应用是否前台显示：" + Tools.isRunningForeground());
        }
        YYPreferences pref = YYPreferences.getInstance();
        // When a network is present, control falls through past this block, but the connectivity
        // action matches neither branch further down.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { //网络状态改变
            // 获得网络连接服务
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {// 当前网络不可用
                if (LogUtils.DEBUG) {
                    LogUtils.w(LOOP_TAG, "网络状态已经改变，没有可用网络");
                }
                // Returning here skips the branches below without cancelling the pending alarm;
                // that alarm keeps rescheduling itself, but getNotification sends nothing while
                // the flag is false.
                pref.setOpenLoopPush(false);
                return;
            } else { //当前网络可用
                String name = info.getTypeName();// wifi或者mobile
                if (LogUtils.DEBUG) {
                    LogUtils.w(LOOP_TAG, "当前网络名称：" + name);
                }
                    // The chain is restarted only when the flag was off, so repeated broadcasts
                    // while online do not reschedule the alarm.
                    if (!pref.isOpenLoopPush()) {
                        //有网络的时候请求轮询
                        startNotificationAlarm();
                        pref.setOpenLoopPush(true);
                }
            }
        }
        if (LogUtils.DEBUG) {
            LogUtils.w(LOOP_TAG, "AlarmReceiver 是否开启轮询取信isOpenLoopPush：" + pref.isOpenLoopPush());
            FileUtils.writeFileSdcard("AlarmReceiver 是否开启轮询取信isOpenLoopPush：" + pref.isOpenLoopPush());
        }
        // After boot the alarm chain is started again and a separate start broadcast is sent.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startNotificationAlarm();
            Intent receiveIntent = new Intent
                    ("com.renmevo.yyhl.start.fork");
            context.sendBroadcast(receiveIntent);

        } else if ("com.yy.LOOP_NOTIFICATION".equals(action)) {
            //轮询
            if (LogUtils.DEBUG) {
                FileUtils.writeFileSdcard("执行轮询start");
            }
            // The next alarm is scheduled before fetching, so the chain continues even if the
            // request fails or loop push is off.
            startNotificationAlarm();
            getNotification();
        }
    }

    //start轮训
    public static void startNotificationAlarm() {
        YYPreferences pref = YYPreferences.getInstance();  //按前台后台选择轮询间隔
        // The foreground interval comes from getLoopTime and the background one from
        // getBgLoopTime; the overload below treats both as seconds.
        startNotificationAlarm(Tools.isRunningForeground() ? pref.getLoopTime() : pref.getBgLoopTime());
    }

    /**
     * Schedules one non-repeating RTC alarm time seconds from now; time 30 fires at now plus 30000
     * ms, and RTC does not wake a sleeping device, so delivery can wait until it wakes.
     */
    public static void startNotificationAlarm(long time) {
        Context mContext = YYApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmReceiver.class);
        intent.setAction("com.yy.LOOP_NOTIFICATION");
        if (LogUtils.DEBUG) {
            // 调用者的文件名、方法名和行号
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String flag = traceElements[1].getFileName() + "->" + traceElements[1].getMethodName() + "->"
                    + traceElements[1].getLineNumber() + ":";
            LogUtils.d(LOOP_TAG, String.format("[%s] %s", flag, "AlarmReceiver action " + intent.getAction() + ", interval " + time
                    + ", isRunningForeground " + Tools.isRunningForeground()));
            FileUtils.writeFileSdcard("AlarmReceiver action " + intent.getAction() + ", interval " + time
                    + ", isRunningForeground " + Tools.isRunningForeground());
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC, System.currentTimeMillis() + time * 1000, pendingIntent);
    }


    //停止轮训
    public static void stopNotificationAlarm() {
        if (LogUtils.DEBUG) {
            // 调用者的文件名、方法名和行号
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            String flag = traceElements[1].getFileName() + "->" + traceElements[1].getMethodName() + "->"
                    + traceElements[1].getLineNumber() + ":";
            LogUtils.d(LOOP_TAG, String.format("[%s] %s", flag, "AlarmReceiver stopNotificationAlarm " + "关闭轮询 "));
            FileUtils.writeFileSdcard("AlarmReceiver stopNotificationAlarm " + "关闭轮询 ");
        }
        Context mContext = YYApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmReceiver.class);
        intent.setAction("com.yy.LOOP_NOTIFICATION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // Cancels the alarm matching this rebuilt PendingIntent.
        am.cancel(pendingIntent);
    }

    //立即刷新轮询消息
    public static void refreshLoopMsg() {
        // Returns without a request when the last refresh was under 2000 ms ago; a call 1500 ms
        // after the previous one does nothing.
        YYPreferences pref = YYPreferences.getInstance();
        YYApplication yyApplication = YYApplication.getInstance();
        long lastRefreshMsgTime = yyApplication.getLastRefreshMsgTime();
        if (LogUtils.DEBUG) {
            LogUtils.d(LOOP_TAG, "上一次刷新轮询消息时间：" + lastRefreshMsgTime);
            FileUtils.writeFileSdcard("上一次刷新轮询消息时间：" + lastRefreshMsgTime);
        }
        if(System.currentTimeMillis() - yyApplication.getLastRefreshMsgTime() < lastIntervalTime){
            if(LogUtils.DEBUG) {
                LogUtils.d(LOOP_TAG, "距离上次请求轮询时间小于：" + lastIntervalTime);
                FileUtils.writeFileSdcard("距离上次请求轮询时间小于：" + lastIntervalTime);
            }
            return ;
        }
        // The pending alarm is cancelled here and rescheduled at the end, so the next scheduled
        // poll counts from this refresh.
        AlarmReceiver.stopNotificationAlarm();
        // The timestamp is stored before sending, so the throttle holds even if this request
        // fails.
        yyApplication.setLastRefreshMsgTime(System.currentTimeMillis());
        LogUtils.e("主动轮询");
        // Always sends 1, the value getNotification uses in the foreground, along with the stored
        // box id and time cursor.
        RequestApiData.getInstance().getLoopMsg(
                new GetLoopMsgRequest(1, pref.getMessageBoxId(), pref.getMessageTime()),
                GetLoopMsgResponse.class, new NewHttpResponeCallBack() {
                    @Override
                    public void onResponeStart(String apiName) {

                    }

                    @Override
                    public void onLoading(String apiName, long count, long current) {

                    }

                    @Override
                    public void onSuccess(String apiName, Object object) {
                        if (LogUtils.DEBUG) {
                            LogUtils.v(LOOP_TAG, "立即刷新轮询消息" + "onSuccess apiName " + apiName + ", object " + object);
                            FileUtils.writeFileSdcard("立即刷新轮询消息" + "onSuccess apiName " + apiName + ", object " + object);
                        }
                        analysisObj(apiName, object);
                    }

                    @Override
                    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
                        if (LogUtils.DEBUG) {
                            LogUtils.v(LOOP_TAG, "onFailure apiName " + apiName + ", strMsg " + strMsg);
                            FileUtils.writeFileSdcard("onFailure apiName " + apiName + ", strMsg " + strMsg);
                        }
                    }
                });
        // This reschedule does not wait for the callbacks; the interval follows the current
        // foreground state.
        startNotificationAlarm();
    }

    //轮询取信
    private void getNotification() {
        // Sends a request only while the loop-push flag is on, with 1 in the foreground and 2 in
        // the background plus the stored cursor; this receiver gets the result.
        YYPreferences pref = YYPreferences.getInstance();
        if (LogUtils.DEBUG) {
            LogUtils.d(LOOP_TAG, "是否开启轮询推送：" + pref.isOpenLoopPush());
            FileUtils.writeFileSdcard("是否开启轮询推送：" + pref.isOpenLoopPush());
        }
        if (pref.isOpenLoopPush()) {  //如果开启轮询推送
            RequestApiData.getInstance().getLoopMsg(new GetLoopMsgRequest(Tools.isRunningForeground() ? 1 : 2  //就请求取信
                    , pref.getMessageBoxId(), pref.getMessageTime()), GetLoopMsgResponse.class, this);
        }
    }

    @Override
    public void onResponeStart(String apiName) {
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) { //取值轮询成功
        analysisObj(apiName, object);
    }

    /**
     * Any object that is not a GetLoopMsgResponse is only logged. Otherwise it posts events,
     * stores the next cursor and passes a PushMsg to ShowNotification.bindPushInfo with 0.
     */
    private static void analysisObj(String apiName, Object object) {
        if (object instanceof GetLoopMsgResponse) {
            GetLoopMsgResponse response = (GetLoopMsgResponse) object;
            YYPreferences pref = YYPreferences.getInstance();
            //首轮询返回标示
            if (LogUtils.DEBUG) {
                LogUtils.e("ouyEnterFlag轮询开启:" + response.getOuyEnterFlag());
            }
            if (LogUtils.DEBUG) {
                LogUtils.e("ouyEnterFlag轮询开启1:" + response.getOuyEnterFlag());
            }
            // Any non-empty enter flag is posted as an event; the value "2" also sets
            // firstOuyEnterFlag on the application first.
            if (!TextUtils.isEmpty(response.getOuyEnterFlag())) {
                if ("2".equals(response.getOuyEnterFlag())) {
                    YYApplication.getInstance().firstOuyEnterFlag = true;
                }
                EventBusHelper.getDefault().post(new ShowOuyEnterEvent(response.getOuyEnterFlag()));
            }

            //首轮询返回看过我的红点标示
            if (response.getType() == 2) {
                EventBusHelper.getDefault().post(new NoReadSeeMeEvent());
            }

            //缓存下一次轮询的 时间和信箱id
            String lastTime = response.getLastTime();
            // Empty values keep the previous cursor, so the next poll repeats the last time and
            // box id.
            if (!StringUtils.isEmpty(lastTime)) { //如果时间不为空,就设置 时间
                pref.setMessageTime(lastTime);
            }
            String lastMsgBoxId = response.getLastMsgBoxId();
            if (!StringUtils.isEmpty(lastMsgBoxId)) { //如果信箱id不为空,就设置 信箱id
                pref.setMessageBoxId(lastMsgBoxId);
            }

            ArrayList<MsgBox> listMsgBox = response.getListMsgBox(); //取出信箱列表
            PushMsg pushMsg = new PushMsg();
            // A non-empty list is attached whole, and for type 5 its first box is also set as the
            // single box; a null or empty list leaves both unset.
            if (listMsgBox != null && listMsgBox.size() > 0) {
                pushMsg.setListMsgBox(listMsgBox);
                if (response.getType() == 5) {
                    pushMsg.setMsgBox(listMsgBox.get(0));
                }
            }
            pushMsg.setNewReplyMsg(response.getNewReplyMsg());
            pushMsg.setText(response.getText());
            pushMsg.setTitle(response.getTitle());
            pushMsg.setType(response.getType());
            pushMsg.setUrl(response.getUrl());
            pushMsg.setUserBase(response.getUserBase());
            pushMsg.setCode(response.getCode());
            pushMsg.setMsgType(response.getMsgType());
            pushMsg.setIconUrl(response.getIconUrl());
            // Called for every parsed response, including ones without message boxes.
            ShowNotification.bindPushInfo(pushMsg, 0); //捆绑通知类型
        }
        if (LogUtils.DEBUG) {
            LogUtils.v(LOOP_TAG, "onSuccess apiName " + apiName + ", object " + object);
            FileUtils.writeFileSdcard("onSuccess apiName " + apiName + ", object " + object);
        }
    }

    /**
     * Failures are only logged; the cursor is unchanged, so the already scheduled next alarm asks
     * again with the same values.
     */
    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        if (LogUtils.DEBUG) {
            LogUtils.v(LOOP_TAG, "onFailure apiName " + apiName + ", strMsg " + strMsg);
            FileUtils.writeFileSdcard("onFailure apiName " + apiName + ", strMsg " + strMsg);
        }
    }


}
