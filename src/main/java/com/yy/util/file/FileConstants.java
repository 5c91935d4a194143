/*
 * Holds the storage-card subdirectory that FileUtils writes its log into.
 */
package com.yy.util.file;

public class FileConstants {
	/** 应用在存储卡上的目录 */
	public static String RESOURCE_DIRECTORY = "/yy";
}
