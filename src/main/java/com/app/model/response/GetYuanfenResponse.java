/*
 * One page of Yuanfen entries and a boolean localData flag, both read-only through getters.
 */
package com.app.model.response;

import com.app.model.Yuanfen;
import java.util.ArrayList;

public class GetYuanfenResponse {

    // 本页会员
    private ArrayList<Yuanfen> listGroup;
    // 本地缓存
    private boolean localData;

    public ArrayList<Yuanfen> getListGroup() {
        return listGroup;
    }

    public boolean isLocalData() {
        return localData;
    }
}
