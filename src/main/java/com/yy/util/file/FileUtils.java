/*
 * Small path-string helpers plus a debug-only writer that appends timestamped lines to a file on
 * external storage.
 */
package com.yy.util.file;

import android.os.Environment;

import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	/** 扩展名: 最后一个'.'之后的文字 */
	public static String getFileExtName(String path) {
		// No '.' gives index -1, so the whole string comes back: "a/b.jpg" gives "jpg", "readme"
		// gives "readme".
		return path == null ? null : path.substring(path.lastIndexOf('.') + 1);
	}

	/** 文件名: 最后一个'/'之后的文字 */
	public static String getFileName(String path) {
		// Likewise "dir/x.png" gives "x.png", and a path with no '/' comes back whole.
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	/** 调试时把日志追加到存储卡上的log.txt */
	public static void writeFileSdcard(String message) {
		if (!LogUtils.DEBUG) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + FileConstants.RESOURCE_DIRECTORY);
		dir.mkdirs();
		// Opened in append mode and closed by try-with-resources; a write failure is only logged.
		try (FileWriter writer = new FileWriter(new File(dir, "log.txt"), true)) {
			writer.write(DateUtils.getNowDateFormat("yyyy-MM-dd HH:mm:ss") + " " + message + "\n");
		} catch (IOException e) {
			LogUtils.e(e);
		}
	}
}
