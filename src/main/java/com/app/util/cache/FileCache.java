/*
 * Reports when the cached wall file in the app cache directory was last written, formatted as
 * month-day hour:minute, or "" when the file does not exist.
 */
package com.app.util.cache;

import android.content.Context;

import com.yy.util.date.DateUtils;

import java.io.File;

/**
 * 文件缓存
 */
public class FileCache {
	/** 缘分墙缓存文件名（在应用的缓存目录下） */
	public static final String YUANFEN_FILE = "yuanfen";

	/** 缘分墙缓存的保存时间，没有缓存时为"" */
	public static String getYuanFenSaveTime(Context context) {
		File file = new File(context.getCacheDir(), YUANFEN_FILE);
		return file.exists() ? DateUtils.getDateFormat(String.valueOf(file.lastModified()), "MM-dd HH:mm") : "";
	}
}
