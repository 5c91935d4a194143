/*
 * Same prompt and upload flow as ManUploadPortrait; only the text from getMessage differs.
 */
package com.app.widget.dialog;

/**
 * 提示女用户上传头像(同 ManUploadPortrait)
 */
public class WomanUploadPortrait extends ManUploadPortrait {

	public static WomanUploadPortrait newInstance() {
		return new WomanUploadPortrait();
	}

	@Override
	protected String getMessage() {
		return "上传真实头像后才能更好地展示自己，让更多人给你回信";
	}
}
