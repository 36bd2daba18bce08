/*
 * Looks up resource ids by name and type in the running app's own package at runtime, not through
 * generated R constants. Every method returns 0 when no resource of that name and type exists.
 */
package com.pt.gamesdk.tools;

import android.content.Context;

/**
 * <p>
 * Description: 功能描述:资源管理
 */
public class Helper {

	/**
	 * 从资源中获取xml文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getResXml(Context context, String id) {
		// A zero result means the name was not found, and passing it to resource APIs will fail,
		// so callers should check it.
		return context.getResources().getIdentifier(id, "xml",
				context.getPackageName());
	}

	/**
	 * 从资源中获取drawable文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getResDraw(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable",
				context.getPackageName());
	}

	/**
	 * 从资源中获取id文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getResId(Context context, String id) {
		// The "id" type covers view ids declared in layouts, so the result can go to findViewById.
		return context.getResources().getIdentifier(id, "id",
				context.getPackageName());
	}

	/**
	 * 从资源中获取layout文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(id, "layout",
				context.getPackageName());
	}

	/**
	 * 从资源中获取string文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getResStr(Context context, String id) {
		return context.getResources().getIdentifier(id, "string",
				context.getPackageName());
	}

	/**
	 * 从资源中获取style文件对应id
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getResStyle(Context context, String id) {
		return context.getResources().getIdentifier(id, "style",
				context.getPackageName());
	}

}
