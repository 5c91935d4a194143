/*
 * One member-wall row that maps the slot keys memberMode1 to memberMode3 to Yuanfen entries.
 * getItemMap returns the live map itself, so callers fill the row in place.
 */
package com.app.model;

import java.util.HashMap;

/**
 * 缘分墙的一行: "memberMode1".."memberMode3" 对应一个 Yuanfen
 */
public class AdapterModeMember {

    private HashMap<String, Yuanfen> itemMap = new HashMap<String, Yuanfen>();

    public HashMap<String, Yuanfen> getItemMap() {
        return itemMap;
    }
}
