/*
 * Stores and loads plain entity objects in SQLite through reflection. create opens one writable
 * database per name and caches the FinalDb in a static map. The tables set records which entity
 * classes have already had CREATE TABLE IF NOT EXISTS run on this instance. Reads and deletes call
 * createTable first, build SQL from TableInfo and turn each row into an entity through Gson, while
 * inserts and updates take their SQL and arguments from SqlBuilder. The two raw-SQL methods skip
 * table creation and treat a missing-table error as no result.
 */
package com.yy.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yy.util.db.sqlite.DbModel;
import com.yy.util.db.sqlite.SqlBuilder;
import com.yy.util.db.sqlite.SqlInfo;
import com.yy.util.db.table.TableInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 实体类的SQLite存取（表、列见TableInfo）。表在第一次使用时建立；表还不存在时的原始SQL查询为空。
 */
public class FinalDb {
	/**
	 * Keyed by the dbName passed to create, not by the full path, and guarded by the class lock.
	 */
	private static final HashMap<String, FinalDb> daoMap = new HashMap<>();
	private static final Gson gson = new Gson();

	private final SQLiteDatabase db;
	/**
	 * Entity classes whose table this instance has already created; read and written only inside
	 * the synchronized createTable.
	 */
	private final HashSet<Class<?>> tables = new HashSet<>();

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, DbUpdateListener dbUpdateListener) {
		return create(context, null, dbName, isDebug, dbVersion, dbUpdateListener);
	}

	/** targetDirectory不为空时数据库文件放在该目录下（目录不存在则建立）；同名数据库只打开一次 */
	public static synchronized FinalDb create(Context context, String targetDirectory, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener dbUpdateListener) {
		FinalDb dao = daoMap.get(dbName);
		if (dao == null) {
			String path = dbName;
			if (targetDirectory != null) {
				new File(targetDirectory).mkdirs();
				path = new File(targetDirectory, dbName).getPath();
			}
			// onCreate does nothing because tables are made lazily per class; getWritableDatabase
			// opens or creates the file right here and runs onUpgrade when dbVersion is higher
			// than the stored version.
			dao = new FinalDb(new SQLiteOpenHelper(context, path, null, dbVersion) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					if (dbUpdateListener != null) {
						dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
					}
				}
			}.getWritableDatabase());
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	/** 下次create重新打开该库；dbName带不带".db"都可以 */
	public void clearDaoMap(String dbName) {
		synchronized (FinalDb.class) {
			// Only the cached instance is dropped; the open database is not closed here. For
			// "user" both "user" and "user.db" are removed.
			daoMap.remove(dbName);
			daoMap.remove(dbName + ".db");
		}
	}

	public String getPath() {
		return db.getPath();
	}

	public boolean checkTableExist(Class<?> clazz) {
		return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[] { TableInfo.get(clazz).getTableName() }) > 0;
	}

	private synchronized void createTable(Class<?> clazz) {
		// The check runs under the instance lock, so each class runs CREATE TABLE at most once per
		// FinalDb.
		if (!tables.contains(clazz)) {
			TableInfo table = TableInfo.get(clazz);
			StringBuilder sql = new StringBuilder();
			for (Field field : table.columns) {
				// Columns follow TableInfo order; String fields are declared TEXT, other types
				// INTEGER, and the id field gets PRIMARY KEY. For fields id:int and name:String
				// this builds "id INTEGER PRIMARY KEY,name TEXT".
				sql.append(sql.length() == 0 ? "" : ",").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER")
						.append(field == table.id ? " PRIMARY KEY" : "");
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getTableName() + " (" + sql + ")");
			tables.add(clazz);
		}
	}

	public void exeSqlInfo(SqlInfo sqlInfo) {
		db.execSQL(sqlInfo.sql, sqlInfo.args);
	}

	public void update(Object entity) {
		// The UPDATE is keyed by the entity's id; if no row has that id nothing changes and no
		// insert happens.
		createTable(entity.getClass());
		exeSqlInfo(SqlBuilder.getUpdateSqlAsSqlInfo(entity));
	}

	/** 按实体自己的主键id插入或更新；实体id为空时用参数id并写回实体 */
	public synchronized void saveOrUpdate(Object entity, Object id, Class<?> clazz) {
		// The key field comes from clazz, while SqlBuilder reads the entity's runtime class, so
		// both must describe the same table.
		Field key = TableInfo.get(clazz).id;
		Object ownId = TableInfo.getValue(key, entity);
		if (ownId == null) {
			ownId = id;
			// The id must fit the key field's type: Field.set throws IllegalArgumentException for,
			// say, a Long on an int field.
			TableInfo.setValue(key, entity, id);
		}
		// findById runs createTable for clazz first, so the INSERT never meets a missing table;
		// the check and the write both hold the instance lock, so two saveOrUpdate calls for one
		// id cannot both insert.
		exeSqlInfo(findById(ownId, clazz) == null ? SqlBuilder.buildInsertSql(entity) : SqlBuilder.getUpdateSqlAsSqlInfo(entity));
	}

	public <T> T findById(Object id, Class<T> clazz) {
		// The id is bound as text, so 7 becomes "7"; SQLite's INTEGER affinity still compares it
		// with the integer key. The result is the first matching row or null.
		List<T> list = findAllBySql(clazz, "SELECT * FROM " + TableInfo.get(clazz).getTableName() + " WHERE id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		// where and orderBy are pasted in as they are: where "age>3" and orderBy "name" give
		// "SELECT * FROM User WHERE age>3 ORDER BY name"; null leaves that clause out.
		return findAllBySql(clazz, "SELECT * FROM " + TableInfo.get(clazz).getTableName() + (where == null ? "" : " WHERE " + where)
				+ (orderBy == null ? "" : " ORDER BY " + orderBy));
	}

	public <T> List<T> findAllBySql(Class<T> clazz, String sql, String... args) {
		// Creating the table first makes a class that was never stored return an empty list
		// instead of an error.
		createTable(clazz);
		ArrayList<T> list = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor, clazz));
			}
		}
		return list;
	}

	/** 第一行结果；没有结果或表还不存在时为null */
	public DbModel findDbModelBySQL(String sql) {
		// No createTable here, since the SQL names no entity class; noTable turns a missing table
		// into null, and any other SQLite error propagates.
		try (Cursor cursor = db.rawQuery(sql, null)) {
			// Only the first row is read; an empty result gives null.
			return cursor.moveToFirst() ? new DbModel(cursor) : null;
		} catch (SQLiteException e) {
			return noTable(e);
		}
	}

	public void updateExecSQL(String sql) {
		try {
			// A missing table makes the statement a silent no-op; every other SQLiteException is
			// rethrown.
			db.execSQL(sql);
		} catch (SQLiteException e) {
			noTable(e);
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		delete(clazz, "id=?", new String[] { String.valueOf(id) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		delete(clazz, where, null);
	}

	public void deleteAll(Class<?> clazz) {
		delete(clazz, null, null);
	}

	private void delete(Class<?> clazz, String where, String[] args) {
		// Ensures the table exists, so deleting for a fresh class is a no-op; a null where deletes
		// every row.
		createTable(clazz);
		db.delete(TableInfo.get(clazz).getTableName(), where, args);
	}

	/** 表还不存在时当作没有结果，其他错误照常抛出 */
	private static <T> T noTable(SQLiteException e) {
		// String.valueOf turns a null message into "null", so such an exception is rethrown
		// instead of failing here with a NullPointerException.
		if (String.valueOf(e.getMessage()).contains("no such table")) {
			return null;
		}
		throw e;
	}

	/** 一行转成实体：各列按字段名交给Gson，布尔列存为0/1 */
	private static <T> T toEntity(Cursor cursor, Class<T> clazz) {
		JsonObject row = new JsonObject();
		for (Field field : TableInfo.get(clazz).columns) {
			int i = cursor.getColumnIndex(field.getName());
			// Columns absent from the result (index -1) or holding NULL are left out, so the field
			// keeps whatever value Gson's construction gives it.
			if (i >= 0 && !cursor.isNull(i)) {
				if (field.getType() == boolean.class || field.getType() == Boolean.class) {
					// Booleans are converted explicitly, since Gson would not read the stored text
					// "1" as true.
					row.addProperty(field.getName(), cursor.getInt(i) != 0);
				} else {
					// Everything else goes as text, and Gson converts numeric text such as "42" to
					// the field's number type.
					row.addProperty(field.getName(), cursor.getString(i));
				}
			}
		}
		return gson.fromJson(row, clazz);
	}
}
