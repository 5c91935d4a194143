package com.app.model.db;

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
        return Integer.parseInt(id);
    }

    // 一天前的通知过期
    public boolean isExpire() {
        return System.currentTimeMillis() - time > 24 * 3600 * 1000L;
    }
}
