/*
 * Bundles five configuration sections (dating, other, pay URLs, popups and replies), each a
 * separate model object returned as-is by its own getter. The class sets no defaults, so any
 * section that is never set stays null.
 */
package com.app.model.response;

import com.app.model.DatingCfg;
import com.app.model.OtherCfg;
import com.app.model.PayUrlCfg;
import com.app.model.PopupCfg;
import com.app.model.ReplyCfg;

/**
 * 配置
 */
public class GetConfigInfoResponse {

    private DatingCfg datingCfg;
    private OtherCfg otherCfg;
    private PayUrlCfg payUrlCfg;
    private PopupCfg popupCfg;
    private ReplyCfg replyCfg;

    public DatingCfg getDatingCfg() {
        return datingCfg;
    }

    public OtherCfg getOtherCfg() {
        return otherCfg;
    }

    public PayUrlCfg getPayUrlCfg() {
        return payUrlCfg;
    }

    public PopupCfg getPopupCfg() {
        return popupCfg;
    }

    public ReplyCfg getReplyCfg() {
        return replyCfg;
    }
}
