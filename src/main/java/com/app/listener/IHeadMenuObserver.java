/*
 * Observer that receives the header menu's visibility value when it is shown or hidden.
 */
package com.app.listener;

/**
 * 头部菜单显示/隐藏的观察者
 */
public interface IHeadMenuObserver {
    void update(int visibility);
}
