/*
 * A Dialog subclass whose practical use is getMyDialog, which builds a separate plain Dialog with
 * the "pt_photo_dialogstyle" style. init would size this dialog's own window to 200 by 200
 * density-scaled pixels, fully transparent and centred vertically.
 */
package com.pt.gamesdk.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pt.gamesdk.tools.Helper;

/**
 *         根据需求自定义样式的Dialog
 */
public class MyDialog extends Dialog  {
	private Context context;
	private Window window = null;
	private Dialog dialog;
	public MyDialog(final Context context) {
		super(context, Helper.getResStyle(context, ""));
		this.context = context;
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title
		float density = getDensity(context);
		window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// 200 is scaled by density, so it is 400 px when density is 2.0.
		params.width = (int) (200 * density); // 宽度
		params.height = (int) (200 * density); // 高度
		params.alpha = 0f; // 透明度
		params.gravity = Gravity.CENTER_VERTICAL; // 对齐方式
		window.setAttributes(params);
	}
	
	/**
	 * Each call replaces the stored dialog with a new one. Passing true sets the window alpha to
	 * 0.75; passing false keeps the style's alpha.
	 */
	public Dialog getMyDialog(boolean backFlag){
		dialog= new Dialog(context,Helper.getResStyle(context, "pt_photo_dialogstyle"));
		if(backFlag){
			WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
		lParams.alpha = 0.75f;
		dialog.getWindow().setAttributes(lParams);
		}
		return dialog;
	}
	
}
