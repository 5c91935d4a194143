/*
 * Key-value configuration row whose key is stored in the id field and exposed as getKey. The
 * no-argument constructor leaves both key and value null.
 */
package com.app.model.db;

/**
 * 键值配置(表 DBCfg, 主键 id 即键)
 */
public class DBCfg {

    private String id;
    private String value;

    public DBCfg() {
    }

    public DBCfg(String key, String value) {
        this.id = key;
        this.value = value;
    }

    public String getKey() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
