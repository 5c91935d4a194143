/*
 * One page of a member's datings with its page number and an int totalCount, all read-only.
 */
package com.app.model.response;

import com.app.model.Dating;
import java.util.List;

public class GetUserDatingResponse {

    private List<Dating> listDating;
    private int pageNum;
    private int totalCount;

    public List<Dating> getListDating() {
        return listDating;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
