package com.app.constants;

/**
 * Description:构建配置
 */
public class ConfigConstants {

    // 数据库保存到SD卡
    public static boolean IS_DB_TO_SDCARD = false;

    // 数据库名取不到时的默认名
    public static String umsAppName = "app";
}
