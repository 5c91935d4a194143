/*
 * Describes one bottom navigation tab. Every field is set in the constructor except midButton,
 * which only its setter changes.
 */
package com.yy.model;

import com.yy.ui.fragment.MyFragment;

/**
 * 底部导航的一个标签: id、图标(selector)、文字、文字颜色(selector)、页面、是否初始选中
 */
public class TabMode {
	private int id;
	private int icon;
	private String text;
	/**
	 * A colour resource id, not a colour value.
	 */
	private int textColor;
	private MyFragment fragment;
	/**
	 * Whether the tab starts out selected; nothing here changes it later.
	 */
	private boolean selected;
	/** 中间按钮: 点击只通知监听，不切换页面 */
	private boolean midButton;

	public TabMode(int id, int icon, String text, int textColor, MyFragment fragment, boolean selected) {
		this.id = id;
		this.icon = icon;
		this.text = text;
		this.textColor = textColor;
		this.fragment = fragment;
		this.selected = selected;
	}

	/**
	 * Same as the six-argument form with selected false.
	 */
	public TabMode(int id, int icon, String text, int textColor, MyFragment fragment) {
		this(id, icon, text, textColor, fragment, false);
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public MyFragment getFragment() {
		return fragment;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isMidButton() {
		return midButton;
	}

	public void setMidButton(boolean midButton) {
		this.midButton = midButton;
	}
}
