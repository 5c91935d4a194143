/*
 * Mutable event whose public msg text reports recording status or remaining time.
 */
package com.app.event;

/**
 * Description:录音状态/剩余时间
 */
public class EventRecordStatus {

    public String msg;
}
