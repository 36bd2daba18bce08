/*
 * Callback through which an exit prompt reports a flag and a message.
 */
package com.pt.MoTa.migu;

public interface ExitGameCallBack {
	public void callback(int flag, String message);
}
