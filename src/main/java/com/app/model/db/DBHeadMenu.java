/*
 * Header menu notification row keyed by its type, with a timestamp, text and optional user JSON,
 * plus Tool helpers that act on stored rows. The type is kept as a string id and parsed back with
 * getTypeInt. click opens a screen chosen from the row's user and type, then deletes that row.
 * close loads every stored row and deletes each one by type. Both delete paths pass a callback
 * that does nothing.
 */
package com.app.model.db;

import android.content.Context;
import android.content.Intent;

import com.app.db.RenmeVoDb;
import com.app.model.UserBase;
import com.google.gson.Gson;
import com.yy.util.string.StringUtils;

import java.util.List;

/**
 * 头部菜单通知(表 DBHeadMenu, 主键 id 即类型)
 */
public class DBHeadMenu {

    // 类型: 1 私信, 2 看过我, 其他 通知
    private String id;
    private long time;
    private String text;
    // 用户 JSON
    private String extra;

    public DBHeadMenu() {
    }

    public DBHeadMenu(int type, long time, String text, String extra) {
        // The type is stored as its decimal string, so 5 becomes "5", and getTypeInt parses it
        // back.
        this.id = String.valueOf(type);
        this.time = time;
        this.text = text;
        this.extra = extra;
    }

    public String getType() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getTypeInt() {
        // Throws NumberFormatException if id is not a decimal integer. For example, a row built
        // with the no-argument constructor has a null id and throws here.
        return Integer.parseInt(id);
    }

    // 一天前的通知过期
    public boolean isExpire() {
        // Example: a row stamped 25 hours ago gives 90,000,000 ms elapsed, which is above
        // 86,400,000, so it has expired. At exactly 24 hours the difference is not greater, so the
        // row has not yet expired.
        return System.currentTimeMillis() - time > 24 * 3600 * 1000L;
    }

    public static class Tool {
        /**
         * Shared no-op callback for deletes whose result nobody reads.
         */
        private static final RenmeVoDb.IGetDBCallBack<Void> NONE = new RenmeVoDb.IGetDBCallBack<Void>() {
            @Override
            public void callBack(Void result) {
            }
        };

        /** 打开通知说的界面(带用户的: 官方消息或对方空间; 其他: 首页消息tab)，删掉这条通知 */
        public static void click(Context context, DBHeadMenu item) {
            // A missing or empty extra means no user, and the row then routes to the home screen's
            // message tab.
            UserBase user = StringUtils.isEmpty(item.extra) ? null : new Gson().fromJson(item.extra, UserBase.class);
            Intent intent = new Intent();
            if (user == null) {
                intent.setClassName(context, "com.app.ui.activity.HomeActivity").putExtra("from", "showMsgTab");
            } else if (item.getTypeInt() == 5) {
                intent.setClassName(context, "com.app.ui.activity.MessageContentActivity").putExtra("from", "adminMessage");
            } else {
                intent.setClassName(context, "com.app.ui.activity.MemberSpaceActivity").putExtra("from", "pushUserSpace");
            }
            // The userBase extra is put on every path, including the null-user path.
            context.startActivity(intent.putExtra("userBase", user));
            // Deletion is requested after startActivity, and its result is ignored.
            RenmeVoDb.getInstance().deleteHeadMenu(item.getTypeInt(), NONE);
        }

        /** 关闭通知条: 删掉存下的通知 */
        public static void close() {
            final RenmeVoDb db = RenmeVoDb.getInstance();
            db.getHeadMenuList(new RenmeVoDb.IGetDBCallBack<List<DBHeadMenu>>() {
                @Override
                public void callBack(List<DBHeadMenu> list) {
                    // Because the type is the primary key, each delete removes exactly the row
                    // being visited.
                    for (DBHeadMenu item : list) {
                        db.deleteHeadMenu(item.getTypeInt(), NONE);
                    }
                }
            });
        }
    }
}
