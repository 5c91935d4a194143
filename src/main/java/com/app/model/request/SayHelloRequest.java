/*
 * Holds a uid and greeting type for a say-hello request, plus either a count or a string type,
 * depending on which constructor is used.
 */
package com.app.model.request;

public class SayHelloRequest {
    // 用户ID
    private String uid;

    // 打招呼类型
    private int sayHelloType;

    //打招呼数量
    private int sayHelloNum;

    //类型
    private String type;

    /**
     * sayHelloNum stays 0 and type stays null.
     */
    public SayHelloRequest(String uid, int sayHelloType) {
        this.uid = uid;
        this.sayHelloType = sayHelloType;
    }

    /**
     * Adds the string type; sayHelloNum stays 0.
     */
    public SayHelloRequest(String uid, int sayHelloType,String type) {
        this.uid = uid;
        this.sayHelloType = sayHelloType;
        this.type = type;
    }

    /**
     * Adds the count; type stays null, so this overload differs from the String one only in the
     * third argument's type.
     */
    public SayHelloRequest(String uid, int sayHelloType,int sayHelloNum) {
        this.uid = uid;
        this.sayHelloType = sayHelloType;
        this.sayHelloNum = sayHelloNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSayHelloType() {
        return sayHelloType;
    }

    public void setSayHelloType(int sayHelloType) {
        this.sayHelloType = sayHelloType;
    }

    public int getSayHelloNum() {
        return sayHelloNum;
    }

    public void setSayHelloNum(int sayHelloNum) {
        this.sayHelloNum = sayHelloNum;
    }
}
