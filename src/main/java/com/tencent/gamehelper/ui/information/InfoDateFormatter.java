/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp string into the text AlarmUtil.formatDate builds with an
 * "MM-dd" formatter, returning an empty string when parsing or formatting throws.
 */
package com.tencent.gamehelper.ui.information;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.tencent.gamehelper.utils.AlarmUtil;

public class InfoDateFormatter {
	public static String formatTime(String str) {
		String ret = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = format.parse(str);
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
			ret = AlarmUtil.formatDate(date.getTime(),formatter);
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
		return ret;
	}
}
