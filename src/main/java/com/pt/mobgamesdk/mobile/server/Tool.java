/*
 * Helper routines for reading a classpath resource as text and pulling a tag's text out of the
 * mmiap.xml resource. They also cache a channel id taken from that file and decode codes with
 * CodeDeHelper under a fixed key. getLoadValue builds on getResFileContent, and getChannelId
 * caches the first non-null result of getLoadValue in a static field.
 */
package com.pt.mobgamesdk.mobile.server;

import android.content.Context;

import com.pt.actgamesdk.help.CodeDeHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Tool
{
	private static String channelID;
	private static final String CHANNEL_FILE="mmiap.xml";
	private static final String DECRYPT_KEY="TRANSFORMER";
	/**
	 * 读取资源文件
	 */
	public static String getResFileContent(Context context, String filename)
	{
		// Looks the file up through the loader of the context's class, so it must be on the
		// classpath. Lines are joined without separators, so line breaks are lost. A missing file
		// or an IOException both yield null.
		InputStream is = context.getClass().getClassLoader()
				.getResourceAsStream(filename);
		String str = null;
		if (is != null)
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			try
			{
				String content;
				while ((content = bufferedReader.readLine()) != null)
				{
					builder.append(content);
				}
				bufferedReader.close();
			} catch (IOException e)
			{
				return str;
			}
			str = builder.toString();
		}
		return str;
	}
	
	public static String getLoadValue(Context context,String tagName){		
		String value=null;
		String channleStr=Tool.getResFileContent(context,CHANNEL_FILE);
		XmlPullParserFactory pullParserFactory;
		try {

			pullParserFactory = XmlPullParserFactory.newInstance();     // 开始pull解析
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();

			// A missing resource leaves channleStr null, and getBytes then throws a
			// NullPointerException that the catch blocks below do not cover.
			byte[] data = channleStr.getBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			xmlPullParser.setInput(bais, "utf-8");
			int eventType=xmlPullParser.getEventType();

			while(eventType!=XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String tag=xmlPullParser.getName();
					// Every matching start tag overwrites value, so the last occurrence in the
					// file wins. Parse errors return null.
					if(tagName.equals(tag)){
						value = xmlPullParser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e1) {
			value=null;
		}
		catch (IOException e) {
			value=null;
		}
		return value;
	}
	
	public static String getChannelId(Context context, String tagName){
		// Once a non-null value is cached, later calls return it even for a different tagName. A
		// null result is looked up again on the next call.
		if(channelID==null){
			channelID= getLoadValue(context, tagName);
		}		
		return channelID;
	}
	
	public static String getCode(String codeStr){
		String pcode=CodeDeHelper.decrypt(codeStr, DECRYPT_KEY);
		return pcode;		
	}
}
