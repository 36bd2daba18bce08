/*
 * Declares rePServer, whose only method, main, has an empty body.
 */
package com.pt.gamesdk.common;

public class rePServer {
	private static final String TAG = "rePServer";

	public static void main(String[] args) {
	}
}
