/*
 * Holds one login's task progress as a plain mutable row: how often the say-hello dialog has
 * shown, when hello was last said, an exit count and a see-again flag, each read and written
 * through getters and setters.
 */
package com.app.model.db;

/**
 * 每次登录的任务进度(表 DBTask, 主键 id 即登录时间)
 */
public class DBTask {

    private String id;
    // 打招呼弹窗已显示次数
    private int showSayHelloDialogCount;
    /**
     * Kept as a String, so this class does no time parsing or validation.
     */
    private String lastSayHelloTime;
    private int exitTimes;
    private int isSeeAgain;

    public int getShowSayHelloDialogCount() {
        return showSayHelloDialogCount;
    }

    public String getLastSayHelloTime() {
        return lastSayHelloTime;
    }

    public void setShowSayHelloDialogCount(int showSayHelloDialogCount) {
        this.showSayHelloDialogCount = showSayHelloDialogCount;
    }

    public void setLastSayHelloTime(String lastSayHelloTime) {
        this.lastSayHelloTime = lastSayHelloTime;
    }

    public int getExitTimes() {
        return exitTimes;
    }

    public int getIsSeeAgain() {
        return isSeeAgain;
    }

    public void setExitTimes(int exitTimes) {
        this.exitTimes = exitTimes;
    }

    public void setIsSeeAgain(int isSeeAgain) {
        this.isSeeAgain = isSeeAgain;
    }
}
