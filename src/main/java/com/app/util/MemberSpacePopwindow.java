/*
 * Builds a drop-down menu on another member's space with three entries and sends each tap to the
 * hosting MemberSpaceActivity. The follow and block labels come from the member's current flags,
 * so the menu has to be rebuilt after those change. The third entry opens a reason list, and the
 * chosen reason goes back as a 1-based number with its text.
 */
package com.app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.model.User;
import com.app.ui.activity.MemberSpaceActivity;

/**
 * 会员空间右上角菜单: 关注/取消关注, 拉黑/取消拉黑, 举报
 */
public class MemberSpacePopwindow {
	/**
	 * Order matters: the position plus one is the reason number sent, so the fifth entry goes out
	 * as 5.
	 */
	private static final String[] REPORT_REASONS = {"广告骚扰", "色情低俗", "虚假资料", "诈骗钱财", "其他"};

	public static void showPopupWindow(final MemberSpaceActivity activity, View anchor, User member) {
		if (member == null) {
			return;
		}
		String[] items = {member.getIsFollow() == 1 ? "取消关注" : "关注",
				member.getIsBlackList() == 1 ? "取消拉黑" : "拉黑", "举报"};
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xee333333);
		// The popup is focusable, and the background drawable set next makes touches outside the
		// window dismiss it.
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int padding = Tools.dp2px(12);
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			TextView item = new TextView(activity);
			item.setText(items[i]);
			item.setTextColor(Color.WHITE);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Dispatch is by position, so it must match the order of the items array
					// above.
					if (index == 0) {
						activity.setAttentionRequest();
					} else if (index == 1) {
						activity.getDragBlackList();
					} else {
						showReportDialog(activity);
					}
				}
			});
			layout.addView(item);
		}
		popupWindow.showAsDropDown(anchor);
	}

	/** 选择举报理由: 理由序号从1起 */
	private static void showReportDialog(final MemberSpaceActivity activity) {
		new AlertDialog.Builder(activity).setTitle("举报")
				.setItems(REPORT_REASONS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.getReport(which + 1, REPORT_REASONS[which]);
					}
				}).show();
	}
}
