/*
 * One page of message boxes plus the lastTime and lastMsgBoxId strings, which have the same shape
 * as the time and msgBoxId fields of GetLoopMsgRequest.
 */
package com.app.model.response;

import com.app.model.MsgBox;
import java.util.ArrayList;

public class GetMsgBoxListResponse {

    private ArrayList<MsgBox> listMsgBox;
    private String lastTime;
    private String lastMsgBoxId;

    public ArrayList<MsgBox> getListMsgBox() {
        return listMsgBox;
    }

    public String getLastTime() {
        return lastTime;
    }

    public String getLastMsgBoxId() {
        return lastMsgBoxId;
    }
}
