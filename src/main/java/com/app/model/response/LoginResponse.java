/*
 * Login result: a success flag, message and session id, then the registFirst marker and a set of
 * int switches that decide which dialogs, guides and upload prompts appear, a register Q&A object
 * and recommended members. Every value is read-only here. Any int switch that is never set stays
 * at 0.
 */
package com.app.model.response;

import com.app.model.UserBase;

import java.util.ArrayList;

/**
 * 登录; registFirst 为 1 表示刚注册, 其余为登录/注册后的弹窗与引导开关和 PK 推荐会员
 */
public class LoginResponse {

    private int isSucceed;
    private String msg;
    private String sessionId;
    private int registFirst;
    private int isShowInterceptImg;
    private int isShowRecommendDialog;
    /**
     * Typed as GetRegisterQAResponse, which has no fields, so only whether it is null or present
     * carries information.
     */
    private GetRegisterQAResponse registerQA;
    private int isShowService;
    private int isShowOneYuanDialog;
    private int isShowWelcomeDialog;
    private int isShowUploadImg;
    private ArrayList<UserBase> listRecommendMember;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRegistFirst() {
        return registFirst;
    }

    public int getIsShowInterceptImg() {
        return isShowInterceptImg;
    }

    public int getIsShowRecommendDialog() {
        return isShowRecommendDialog;
    }

    public GetRegisterQAResponse getRegisterQA() {
        return registerQA;
    }

    public int getIsShowService() {
        return isShowService;
    }

    public int getIsShowOneYuanDialog() {
        return isShowOneYuanDialog;
    }

    public int getIsShowWelcomeDialog() {
        return isShowWelcomeDialog;
    }

    public int getIsShowUploadImg() {
        return isShowUploadImg;
    }

    public ArrayList<UserBase> getListRecommendMember() {
        return listRecommendMember;
    }
}
