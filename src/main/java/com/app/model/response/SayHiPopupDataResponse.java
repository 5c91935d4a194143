/*
 * Members to list in the say-hi popup, as UserBase entries exposed read-only.
 */
package com.app.model.response;

import com.app.model.UserBase;
import java.util.ArrayList;

public class SayHiPopupDataResponse {

    private ArrayList<UserBase> listUser;

    public ArrayList<UserBase> getListUser() {
        return listUser;
    }
}
