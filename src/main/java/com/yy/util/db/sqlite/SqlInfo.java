/*
 * Holds one SQL string with its bind arguments, as passed to execSQL.
 */
package com.yy.util.db.sqlite;

/** 一条SQL及其参数 */
public class SqlInfo {
	public final String sql;
	public final Object[] args;

	public SqlInfo(String sql, Object[] args) {
		this.sql = sql;
		this.args = args;
	}
}
