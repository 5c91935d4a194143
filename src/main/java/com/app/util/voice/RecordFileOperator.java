/*
 * Provides one shared instance that turns a recording name into a full .amr path. It creates the
 * voice directory first, so a recorder or a rename can write there at once.
 */
package com.app.util.voice;

import com.yy.BaseApplication;

import java.io.File;

/**
 * 录音文件: 应用files目录下的voice/<名字>.amr
 */
public class RecordFileOperator {
	private static RecordFileOperator instance;

	public static synchronized RecordFileOperator getInstance() {
		if (instance == null) {
			instance = new RecordFileOperator();
		}
		return instance;
	}

	public String createFilePath(String name) {
		File dir = new File(BaseApplication.getInstance().getFilesDir(), "voice");
		dir.mkdirs();
		return new File(dir, name + ".amr").getPath();
	}
}
