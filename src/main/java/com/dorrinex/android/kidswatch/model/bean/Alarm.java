/*
 * Serializable alarm record holding an id, a seven-character day mask, and start and end times
 * stored as four-digit strings. Two static helpers turn the mask into joined day names and a time
 * string into hours and minutes for display.
 */
package com.dorrinex.android.kidswatch.model.bean;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;

import java.io.Serializable;

public class Alarm implements Serializable {
	private static final long serialVersionUID = 7060210561600666681L;
	private int id;
	/**
	 * Each character is one day flag, and index i selects entry i of the days_of_week string
	 * array, so the mask must not be longer than that array.
	 */
	private String days = "0000000"; // format "0001100"
	private String start = "0100";
	private String end = "1500";

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/*
	 * joins the names of the days whose flag in d is "1", separated by ","
	 */
	public static String getDaysOfWeek(Context context, String d) {
		String[] days = context.getResources().getStringArray(
                R.array.days_of_week);
		String r = "";
		boolean f = false;
		// A comma goes before every name except the first, so "0001100" gives days[3] + "," +
		// days[4]. A mask with no "1" returns an empty string.
		for (int i = 0; i < d.length(); i++) {
			String t = String.valueOf(d.charAt(i));
			if (t.equals("1")) {
				if (f) {
					if (i < d.length())
						r += ",";
				}
				r += days[i];
				f = true;
			}
		}
		return r;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	/*
	 * format time to 00:00
	 */
	public static String timeFormat(String source) {
		if(source == null){
			return "00:00";
		}
		// Only strings of exactly four characters are split, so "0930" becomes "09:30" while "930"
		// or "09:30" comes back unchanged.
		int len = 4;
		if (len != source.length())
			return source;
		String h = source.substring(0, 2);
		String m = source.substring(source.length() - 2);
		return h + ":" + m;
	}
}
