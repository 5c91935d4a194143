/*
 * Handles one pushed message in two stages. First it stores the header data, any new reply and the
 * message boxes in RenmeVoDb. Once the boxes are saved, it posts a refresh event and then a fresh
 * unread count, and for each unread box it sends an app-only broadcast. That broadcast either
 * carries the converted message or asks for the list to be reloaded. Then getHomeIntent maps the
 * push to a HomeActivity route; a null route ends the call without a notification, and otherwise a
 * notification is shown that opens that route.
 */
package com.app.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.R;
import com.app.YYApplication;
import com.app.db.RenmeVoDb;
import com.app.event.RefreshMsgBoxEvent;
import com.app.event.UpdateMsgCountEvent;
import com.app.model.Message;
import com.app.model.MsgBox;
import com.app.model.PushMsg;
import com.app.model.UserBase;
import com.app.util.EventBusHelper;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;

/**
 * 轮询到的消息: 存头部通知、新信箱和附近新回复，告诉打开着的聊天界面(只在本应用内广播)，
 * 再发通知栏通知，点开由 HomeActivity 按 from 转到对应界面
 */
public class ShowNotification {
	/**
	 * Channel id for API 26 and later; creating it again on every push updates only its name,
	 * never an importance the user has changed.
	 */
	private static final String CHANNEL_ID = "push";

	public static void bindPushInfo(PushMsg pushMsg, int id) {
		Context context = YYApplication.getInstance();
		final RenmeVoDb db = RenmeVoDb.getInstance();
		// Header data is stored for every push, including pushes that later get no notification.
		db.saveHeadMenuAsync(pushMsg, null);
		db.saveNewReplyMsg(pushMsg.getNewReplyMsg(), null);
		ArrayList<MsgBox> listMsgBox = pushMsg.getListMsgBox();
		if (listMsgBox != null) {
			db.saveMessageBoxAsync(listMsgBox, new RenmeVoDb.ISaveOkListener() {
				@Override
				public void onSaveOk() {
					// Fires only from onSaveOk, so listeners that re-read the boxes see them
					// stored; the unread total is then queried from the database rather than taken
					// from this push.
					EventBusHelper.getDefault().post(new RefreshMsgBoxEvent());
					db.getAllUnreadMsgBoxCount(new RenmeVoDb.IGetDBCallBack<Integer>() {
						@Override
						public void callBack(Integer count) {
							EventBusHelper.getDefault().post(new UpdateMsgCountEvent(count));
						}
					});
				}
			});
			// The loop does not wait for onSaveOk: the broadcasts go out in the same call that
			// requests the save.
			for (MsgBox box : listMsgBox) {
				// Only boxes with isRead 0 are announced; read boxes are stored without a
				// broadcast.
				if (box.getIsRead() == 0) {
					// 聊天界面只收对方的新消息；没有内容的要重新取消息列表
					Message message = RenmeVoDb.msgBoxConvertMessage(box);
					Intent intent = message != null ? new Intent("com.yy.PUSH_PRIVATE_MSG").putExtra("privateMsg", message)
							: new Intent("com.yy.RECEIVER_GET_MSG_LIST");
					// setPackage restricts delivery to receivers in this app's own package.
					context.sendBroadcast(intent.setPackage(context.getPackageName()));
				}
			}
		}
		Intent intent = getHomeIntent(context, pushMsg);
		// A null intent only skips the notification, because storage and broadcasts have already
		// happened above.
		if (intent == null) {
			return;
		}
		// The push type is added to the caller's base id, so for example id 100 gives 105 for type
		// 5 and 102 for type 2. A later push with the same base and type replaces the earlier
		// notification, while different types stack.
		int notifyId = id + pushMsg.getType();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist only from API 26; older versions use the builder without a
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String title = pushMsg.getTitle();
		// Falls back to the app name when the title is empty, and auto-cancel removes the
		// notification once it is tapped.
		builder.setSmallIcon(R.drawable.head_menu_icon_notification)
				.setContentTitle(StringUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
				.setContentText(pushMsg.getText()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, notifyId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(notifyId, builder.build());
	}

	/** 类型 5 新私信(官方账号 1 的是通知)，2 看过我，7 其他通知(有网址打开网页)；没有可去的界面为 null */
	private static Intent getHomeIntent(Context context, PushMsg pushMsg) {
		// from stays null for any other type that has no new reply, and that leads to a null
		// result.
		String from = null;
		UserBase user = pushMsg.getUserBase();
		MsgBox box = pushMsg.getMsgBox();
		Intent intent = new Intent().setClassName(context, "com.app.ui.activity.HomeActivity");
		if (pushMsg.getType() == 5) {
			// A type 5 box from the account with id "1" routes as a notice and uses that box's
			// user in place of pushMsg's user.
			if (box != null && box.getUserBase() != null && "1".equals(box.getUserBase().getId())) {
				user = box.getUserBase();
				from = "pushNotice";
			} else {
				from = "pushNewMessage";
				if (box != null) {
					// For an ordinary message, the box id is passed to HomeActivity as msgId.
					intent.putExtra("msgId", box.getId());
				}
			}
		} else if (pushMsg.getType() == 2) {
			from = "pushUserSpace";
		} else if (pushMsg.getType() == 7) {
			from = StringUtils.isEmpty(pushMsg.getUrl()) ? "pushNotice" : "pushWapUrl";
		} else if (pushMsg.getNewReplyMsg() != null) {
			from = "pushNewReplyMsg";
		}
		// && binds tighter than ||, so the result is null when no route was chosen, or when a
		// notice or user-space route has no user. For example, type 2 with a null userBase returns
		// null, while pushNewMessage with a null user still goes on.
		if (from == null || user == null && ("pushNotice".equals(from) || "pushUserSpace".equals(from))) {
			return null;
		}
		// NEW_TASK is added because the activity is started from a PendingIntent outside any
		// activity; url and code are attached even when empty or 0.
		return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", from).putExtra("userBase", user)
				.putExtra("url", pushMsg.getUrl()).putExtra("code", pushMsg.getCode());
	}
}
