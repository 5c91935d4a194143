/*
 * Datings that can be offered to the member: dating holds a single one and listDating holds
 * several, and the type code says which case applies.
 */
package com.app.model.response;

import com.app.model.Dating;
import java.util.ArrayList;

public class InviteToTaResponse {

    // 1 一个约会, 2 多个, 3 没有
    private int type;
    private Dating dating;
    private ArrayList<Dating> listDating;

    public int getType() {
        return type;
    }

    public Dating getDating() {
        return dating;
    }

    public ArrayList<Dating> getListDating() {
        return listDating;
    }
}
