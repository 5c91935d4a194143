/*
 * Holds a matching type and an afterQueue flag for a random match request; afterQueue keeps its
 * default 0 unless the two-argument constructor or setAfterQueue changes it.
 */
package com.app.model.request;

//随机匹配
public class RandomMatchingRequest {

        // 匹配方式
        private int type;
        //是否在排队然后匹配成功的
        private int afterQueue = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAfterQueue() {
        return afterQueue;
    }

    public void setAfterQueue(int afterQueue) {
        this.afterQueue = afterQueue;
    }

    /**
     * afterQueue stays at its field default of 0 here.
     */
    public RandomMatchingRequest(int type) {
        this.type = type;
    }
        public RandomMatchingRequest(int type,int afterQueue) {
        this.type = type;
        this.afterQueue = afterQueue;
    }
}
