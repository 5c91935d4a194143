/*
 * Callback in the profile-completion flow that swaps in the next step's page by layout resource
 * id.
 */
package com.app.listener;

/**
 * 女生完善资料: 切换到下一步的页面
 */
public interface InterceptWomanInfoListener {
    void replaceFragment(int layoutResId);
}
