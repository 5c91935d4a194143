/*
 * Result of posting the first dating after registration: a message, the new dating's id and
 * object, and a list of UserBase members, all read-only. Unlike SendDatingResponse, it has no
 * isSucceed flag.
 */
package com.app.model.response;

import com.app.model.Dating;
import com.app.model.UserBase;
import java.util.ArrayList;

public class RegMsgReleaseResponse {

    private String msg;
    private String datingId;
    private Dating dating;
    private ArrayList<UserBase> listUser;

    public String getMsg() {
        return msg;
    }

    public String getDatingId() {
        return datingId;
    }

    public Dating getDating() {
        return dating;
    }

    public ArrayList<UserBase> getListUser() {
        return listUser;
    }
}
