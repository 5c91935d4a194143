/*
 * Works out, by reflection and once per class, an entity's table name and column fields, and reads
 * or writes those fields for FinalDb and SqlBuilder.
 */
package com.yy.util.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实体类对应的表：表名为类的简单名，每个非static、非transient的String、基本类型或其包装类字段一列，主键为字段id
 */
public class TableInfo {
	/**
	 * Guarded by the synchronized get.
	 */
	private static final HashMap<Class<?>, TableInfo> tableInfoMap = new HashMap<>();

	private final String tableName;
	/** 所有列（含主键） */
	public final List<Field> columns = new ArrayList<>();
	/** 主键字段id */
	public Field id;

	private TableInfo(Class<?> clazz) {
		tableName = clazz.getSimpleName();
		// Walks from the class up to Object, so subclass fields come before inherited ones in
		// columns.
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Class<?> type = field.getType();
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && (type.isPrimitive() || type == String.class
						|| type == Boolean.class || type == Character.class || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang."))) {
					// Made accessible once here, so getValue and setValue can reach private
					// fields.
					field.setAccessible(true);
					columns.add(field);
					if ("id".equals(field.getName())) {
						id = field;
					}
				}
			}
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo tableInfo = tableInfoMap.get(clazz);
		if (tableInfo == null) {
			tableInfo = new TableInfo(clazz);
			tableInfoMap.put(clazz, tableInfo);
		}
		return tableInfo;
	}

	public String getTableName() {
		return tableName;
	}

	public static Object getValue(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			// Fields are made accessible when collected, so this only turns an unexpected case
			// into an unchecked error.
			throw new IllegalStateException(e);
		}
	}

	public static void setValue(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
