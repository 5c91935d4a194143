/*
 * Event bundling a flag string, a list of users, an id string and a Label, all set only through
 * the constructor and read back through getters.
 */
package com.app.event;

import com.app.model.Label;
import com.app.model.UserBase;

import java.util.ArrayList;

/**
 * Description:一键发送邀请弹窗事件
 */

public class AKeySendInvitationDialogEvent {

    private String flag;
    private ArrayList<UserBase> listUsers;
    private String datingId;
    private Label label;

    public Label getLabel() {
        return label;
    }

    public AKeySendInvitationDialogEvent(String flag, ArrayList<UserBase> listUsers, String datingId, Label label) {
        this.flag = flag;
        // The list reference is stored as given, so the caller and every receiver share one list
        // and changes made through either are seen by both.
        this.listUsers = listUsers;
        this.datingId = datingId;
        this.label = label;
    }

    public String getFlag() {
        return flag;
    }

    public ArrayList<UserBase> getListUsers() {
        return listUsers;
    }

    public String getDatingId() {
        return datingId;
    }
}
