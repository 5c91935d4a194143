/*
 * One page of the dating list together with an int totalCount, both read-only.
 */
package com.app.model.response;

import com.app.model.Dating;
import java.util.ArrayList;

public class GetDatingResponse {

    private ArrayList<Dating> listDating;
    private int totalCount;

    public ArrayList<Dating> getListDating() {
        return listDating;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
