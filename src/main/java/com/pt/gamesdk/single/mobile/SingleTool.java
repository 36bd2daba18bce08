/*
 * Static helpers for the carrier billing code. getCode decrypts encoded app ids and keys through
 * CodeDeHelper with a fixed key. getLoadValue reads the classpath resource mmiap.xml in full and
 * returns the text of the last element whose name matches the tag. getChannelId caches that lookup
 * in a static field once it gives a non-null result.
 */
package com.pt.gamesdk.single.mobile;

import android.content.Context;

import com.pt.gamesdk.single.server.CodeDeHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SingleTool {
	
	private static final String CODE_KEY = "CODE_KEY_PLACEHOLDER";
	private static String channelID;
	private static final String CHANNEL_FILE = "mmiap.xml";
	
	/**
	 * Once a value is cached, later calls return it whatever tag name they pass; a null lookup is
	 * retried on the next call.
	 */
	public static String getChannelId(Context context,String channel){
		if(channelID == null){
			channelID = getLoadValue(context,channel);
		}
		return channelID;
	}
	
	/**解密CODE*/
	public static  String getCode(String keyCode){
		return CodeDeHelper.decrypt(keyCode, CODE_KEY);
	}
	
	/** 读取资源文件的内容*/
	public static String getResFileContent(Context context,String xmlFileName){
		String content = null;
		// Loads through the context class's class loader, so the file must be a resource reachable
		// from it. The stream is null when the file is absent, and the method then returns null.
		InputStream in = context.getClass().getClassLoader().getResourceAsStream(xmlFileName); 
		if(in != null){
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			try {
				while((line = reader.readLine()) != null){
					// Lines are joined without separators, so line breaks inside text values are
					// lost.
					sb.append(line);
				}
				reader.close();
				content = sb.toString();
			} catch (IOException e) {
				// On a read error, null is returned.
				return content;
			}
		}
		return content;
	}
	
	/** 获取相应的ID或KEY或CHANNEL */
	public static String getLoadValue(Context context,String tagName){
		String key = null;
		String xn = getResFileContent(context,CHANNEL_FILE);
		if (xn == null) {
			return null;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xp = factory.newPullParser();
			// getBytes uses the platform default charset, while the parser is told the input is
			// utf-8.
			xp.setInput(new ByteArrayInputStream(xn.getBytes()), "utf-8");
			int eventCode = xp.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					String nSt = xp.getName();
					if (tagName.equals(nSt)) {

						// nextText reads this element's text; a later match overwrites it, so the
						// last match wins.
						key = xp.nextText();
					}

					break;
				default:
					break;
				}

				eventCode = xp.next();
			}
		} catch (XmlPullParserException | IOException e) {
			// A parse error gives null, the same as a missing file.
			key = null;
		}
		return key;
	
	}
}
