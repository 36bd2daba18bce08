/*
 * Runs queries and updates on the SMS payment log, getting a connection from the inherited open
 * helper for the path given at construction. Each call opens, uses and closes its own handle. It
 * then clears the static dataBase field, which all instances share.
 */
package com.pt.gamesdk.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pt.gamesdk.tools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 操作短代支付数据库的工具类
 *
 */
public class DataBaseTool extends DataBaseHelper {

	private static final String TAG = "DatabaseTool";
	private static SQLiteDatabase dataBase;
	private Context context;
	private String DBPATH;

	public DataBaseTool(Context context) {
		super(context);
		this.DBPATH = getDatabaseName();
		this.context = context;
	}

	public DataBaseTool(Context context, String DBPATH) {
		super(context, DBPATH);
		this.DBPATH = DBPATH;
		this.context = context;
	}

	/**
	 * 创建数据库
	 * 
	 * @param sql
	 *            要创建的表结构的sql
	 */
	@Override
	public void creatDataBase(String sql) {

		try {
			// The helper's database is opened first, then the file at DBPATH is opened directly to
			// run the DDL statement.
			dataBase = getWritableDatabase();
			LogUtil.i(TAG, "创建数据库路径:" + DBPATH);
			dataBase = SQLiteDatabase.openOrCreateDatabase(DBPATH, null);
			dataBase.execSQL(sql);
			dataBase.close();
		} catch (Exception e) {
			if (dataBase != null) {
				dataBase.close();
			}
			e.printStackTrace();
		}

	}

	/**
	 * 通过sql语句查询本地数据库
	 * 
	 * @param context
	 * @param sql
	 * @param p
	 * @return Map list 用于访问数据库的查询操作，返回结果为一个Map的集合， 通过访问该集合，可以获得想要查询的数据库的所有内容。
	 */
	public List<HashMap<String, String>> getListMap(Context context,
			String sql, String[] p) {
		List<HashMap<String, String>> list = null;
		Cursor cursor = null;
		try {
			dataBase = getWritableDatabase();
			LogUtil.i(TAG, "开始查询");

			cursor = dataBase.rawQuery(sql, p);
			if (cursor == null) {
				LogUtil.i(TAG, "没有记录");
			} else {
				list = new ArrayList<HashMap<String, String>>();
				// Every value is read with getString and keyed by the lower-cased column name, so
				// each row comes back as text, for example {"resid": ..., "upcount": "0"}. A query
				// matching nothing yields an empty list, while an exception before the cursor is
				// read leaves the result null.
				int colums = cursor.getColumnCount();
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> maps = new HashMap<String, String>();
						for (int i = 0; i < colums; i++) {
							String cols_name = cursor.getColumnName(i)
									.toLowerCase();
							String cols_values = cursor.getString(i);
							maps.put(cols_name, cols_values);
						}
						list.add(maps);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			dataBase.close();
		} catch (Exception e) {
			LogUtil.i(TAG, "查询本地错误：" + e.getMessage());
		} finally {
			if (dataBase != null) {
				dataBase = null;
				LogUtil.i(TAG, "关闭数据库");
			}
		}
		return list;
	}

	/**
	 * 执行更新语句
	 * 
	 * @param context
	 * @param sql
	 * @param localData
	 * @return 是否执行成功
	 * 
	 */
	public boolean updateDate(Context context, String sql, String[] localData) {
		boolean flag = false;
		try {
			dataBase = getWritableDatabase();
			LogUtil.i(TAG, "开始执行");
			dataBase.execSQL(sql, localData);
			// flag is set only once execSQL returns without throwing, so false means opening the
			// database or the statement itself failed.
			flag = true;
			dataBase.close();
		} catch (Exception e) {
			LogUtil.i(TAG, "更新本地DB错误：" + e.getMessage());
		} finally {
			if (dataBase != null) {
				dataBase = null;
				LogUtil.i(TAG, "关闭数据库");
			}

		}
		LogUtil.i(TAG, "执行结果：" + flag);
		return flag;
	}

}
