/*
 * Formats epoch-millisecond timestamps relative to the start of the current day in the default
 * time zone. formatTimestamp shows the time alone for today, adds a yesterday prefix for
 * yesterday, and shows the full date and time otherwise. formatDate shows the time for today and
 * only the date otherwise. The String overloads parse decimal milliseconds and return an empty
 * string on bad input.
 */
package org.rennenix.mixun.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static long MINUTE_MILLIS = 60000;
	public static long HOUR_MILLIS = MINUTE_MILLIS*60;
	public static long DAY_MILLIS = HOUR_MILLIS*24;
	/**
	 * 格式化时间戳：当天已过去的时间显示为 HH:mm，昨天的显示为 昨天HH:mm，
	 * 其余显示为 yyyy-MM-dd HH:mm
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String formatTimestamp(Long time){
		String dateStr = "";
		Date now = new Date();
		long nowT = System.currentTimeMillis();
		// Unboxing happens outside the try, so a null time throws instead of returning an empty
		// string.
		long past = time;
		try{
			//当天的0点
			Date today = new Date(nowT);
			today.setHours(0);
			today.setMinutes(0);
			today.setSeconds(0);
			//昨天的0点
			Date yesterday = new Date(today.getTime()-DAY_MILLIS);
			Date elder = new Date(yesterday.getYear(),1,1);
			Date startDate = new Date(time);
			
			long relTime = nowT-past;
			// Example: at 10:00, a time of 08:30 today gives "08:30", and 23:15 yesterday gives
			// the prefix plus "23:15". Future times, exact boundaries and older times fall to the
			// later branches, which all use yyyy-MM-dd HH:mm.
			if(relTime>0 && startDate.after(today)){
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
				dateStr = sf.format(startDate);
			}else if(startDate.before(today) && startDate.after(yesterday)){
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
				dateStr = "昨天"+sf.format(startDate);
			}else if(startDate.before(yesterday) && startDate.after(elder)){
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateStr = sf.format(startDate);
			}else if(startDate.before(elder)){
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateStr = sf.format(startDate);
			}else{
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateStr = sf.format(startDate);
			}
		}catch(Exception e){
			
		}
		return dateStr;
	}
	
	public static String formatTimestamp(String time) {
		String outstr = "";
		try {
			// Long.valueOf throws on non-numeric text. The input is then logged and an empty
			// string returned.
			outstr = formatTimestamp(Long.valueOf(time));
		}catch (Exception e) {
			Logger.error("mixun", "时间日期的格式有错误！！："+time);;
		}
		return outstr;
	}
	
	@SuppressWarnings("deprecation")
	public static String formatDate(Long time){
		String dateStr = "";
		Date now = new Date();
		long nowT = System.currentTimeMillis();
		try{
			//当天的0点
			Date today = new Date(nowT);
			today.setHours(0);
			today.setMinutes(0);
			today.setSeconds(0);
			Date startDate = new Date(time);
			
			// Any time after today's start, future times included, shows as HH:mm. Earlier times
			// show only yyyy-MM-dd, and the last branch is reached only at the exact boundary.
			if(startDate.after(today)){
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
				dateStr = sf.format(startDate);
			}else if(startDate.before(today)){
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				dateStr = sf.format(startDate);
			}else{
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				dateStr = sf.format(startDate);
			}
		}catch(Exception e){
			
		}
		return dateStr;
	}
	
	public static String formatDate(String time) {
		String outstr = "";
		try {
			outstr = formatDate(Long.valueOf(time));
		}catch (Exception e) {
			Logger.error("mixun", "时间日期的格式有错误！！："+time);;
		}
		return outstr;
	}
}
