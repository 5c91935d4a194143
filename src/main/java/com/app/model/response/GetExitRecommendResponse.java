/*
 * List of recommended members as Search entries, exposed read-only.
 */
package com.app.model.response;

import com.app.model.Search;
import java.util.ArrayList;

public class GetExitRecommendResponse {

    private ArrayList<Search> listUser;

    public ArrayList<Search> getListUser() {
        return listUser;
    }
}
