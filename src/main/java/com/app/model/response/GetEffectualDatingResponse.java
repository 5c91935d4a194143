/*
 * List of a member's unfinished datings, exposed read-only.
 */
package com.app.model.response;

import com.app.model.Dating;
import java.util.List;

public class GetEffectualDatingResponse {

    private List<Dating> listDating;

    public List<Dating> getListDating() {
        return listDating;
    }
}
