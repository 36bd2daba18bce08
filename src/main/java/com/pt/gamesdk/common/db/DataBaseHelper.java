/*
 * An SQLiteOpenHelper whose onCreate and onUpgrade do nothing, so the schema comes from
 * creatDataBase. That method runs a given DDL statement on the file at OPERATE_PATH through
 * SQLiteDatabase directly. isDbExist reports whether that file can be opened read-write. Each
 * constructor stores the latest context in a static field that every instance shares.
 */
package com.pt.gamesdk.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.ToolUtil;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DataBaseHelper";
	private static final int DB_VERSION = 1;
	private static Context context;

	private static final String DB_DIR_PATH = getSDPath();
	public static String DB_NAME = "shortm.db";

	private static String OPERATE_PATH = DB_DIR_PATH + DB_NAME;
	// 当前操作的数据库对象
	private SQLiteDatabase dataBase = null;

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	public DataBaseHelper(Context context) {
		this(context, OPERATE_PATH);
	}

	public DataBaseHelper(Context context, String DBPATH) {
		this(context, DBPATH, DB_VERSION);
	}

	/**
	 * 当数据库不存在时，调用实体类创建
	 * 
	 * @param context
	 * @param name
	 *            数据库名字
	 * @param version
	 *            数据库版本
	 */
	public DataBaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		DataBaseHelper.context = context;
	}

	private static String getSDPath() {
		return ToolUtil.getSDPath("ldata");
	}

	// 关闭数据库
	@Override
	public synchronized void close() {
		if (dataBase != null) {
			dataBase.close();
		}
		super.close();
	}

	/**
	 * 创建数据库
	 * 
	 * @param sql
	 *            要创建的表结构的sql
	 */
	public void creatDataBase(String sql) {

		try {
			LogUtil.i(TAG, "创建数据库路径:" + OPERATE_PATH);
			// This uses the static OPERATE_PATH, not the path given to the constructor;
			// DataBaseTool overrides the method to use its own path. The handle is closed right
			// after the statement, so no connection stays open.
			dataBase = SQLiteDatabase.openOrCreateDatabase(OPERATE_PATH, null);
			dataBase.execSQL(sql);
			dataBase.close();
		} catch (Exception e) {
			if (dataBase != null) {
				dataBase.close();
			}
			e.printStackTrace();
		}

	}

	public boolean isDbExist() {
		boolean exist = false;
		try {
			LogUtil.i(TAG, "看下路径和DB名称:" + OPERATE_PATH);
			// Opening without the create flag throws SQLiteException when the file is absent,
			// which is what makes the result false.
			dataBase = SQLiteDatabase.openDatabase(OPERATE_PATH, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			dataBase = null;
			LogUtil.e(TAG, "检查数据库文件异常：" + e.getMessage());
		}

		if (dataBase != null) {
			dataBase.close();
		}

		// The field still refers to the closed handle here, so this test only reflects whether
		// opening succeeded.
		if (dataBase != null) {
			exist = true;
		}
		return exist;
	}

}
