/*
 * List of RecommendUser entries, exposed read-only through getListUser.
 */
package com.app.model.response;

import com.app.model.RecommendUser;
import java.util.ArrayList;

public class RegMaleRecommendResponse {

    private ArrayList<RecommendUser> listUser;

    public ArrayList<RecommendUser> getListUser() {
        return listUser;
    }
}
