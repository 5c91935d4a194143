/*
 * Turns an entity into a parameterized INSERT or UPDATE in TableInfo's column order, with the
 * field values read by reflection as bind arguments.
 */
package com.yy.util.db.sqlite;

import com.yy.util.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 由实体生成带参数的INSERT / UPDATE语句 */
public class SqlBuilder {

	public static SqlInfo buildInsertSql(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[table.columns.size()];
		// Every column, the id included, goes into the INSERT: for id and name this is "INSERT
		// INTO User (id,name) VALUES (?,?)" with args [id, name].
		for (int i = 0; i < args.length; i++) {
			Field field = table.columns.get(i);
			names.append(i == 0 ? "" : ",").append(field.getName());
			marks.append(i == 0 ? "?" : ",?");
			args[i] = TableInfo.getValue(field, entity);
		}
		return new SqlInfo("INSERT INTO " + table.getTableName() + " (" + names + ") VALUES (" + marks + ")", args);
	}

	/** 按实体的主键id更新其余各列 */
	public static SqlInfo getUpdateSqlAsSqlInfo(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<>();
		for (Field field : table.columns) {
			if (field != table.id) {
				// args.isEmpty() marks the first SET column, since each column adds exactly one
				// arg.
				sets.append(args.isEmpty() ? "" : ",").append(field.getName()).append("=?");
				args.add(TableInfo.getValue(field, entity));
			}
		}
		// The id value is bound last to fill the WHERE: for id, name, age this gives "UPDATE User
		// SET name=?,age=? WHERE id=?" with args [name, age, id].
		args.add(TableInfo.getValue(table.id, entity));
		return new SqlInfo("UPDATE " + table.getTableName() + " SET " + sets + " WHERE id=?", args.toArray());
	}
}
