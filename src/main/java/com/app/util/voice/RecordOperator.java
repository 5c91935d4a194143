/*
 * Renames recordings inside the voice directory; a null path leaves everything untouched.
 */
package com.app.util.voice;

import java.io.File;

/**
 * 录音文件操作
 */
public class RecordOperator {
	/** 录音文件改名为newName, 即移到createFilePath(newName) */
	public static void updateFileName(String path, String newName) {
		if (path != null) {
			new File(path).renameTo(new File(RecordFileOperator.getInstance().createFilePath(newName)));
		}
	}
}
