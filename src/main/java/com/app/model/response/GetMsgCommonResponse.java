/*
 * Two separate lists returned together: member entries as Search objects, and adverts, each
 * exposed read-only.
 */
package com.app.model.response;

import com.app.model.Advert;
import com.app.model.Search;
import java.util.ArrayList;

public class GetMsgCommonResponse {

    private ArrayList<Search> listUser;
    private ArrayList<Advert> listAdvert;

    public ArrayList<Search> getListUser() {
        return listUser;
    }

    public ArrayList<Advert> getListAdvert() {
        return listAdvert;
    }
}
