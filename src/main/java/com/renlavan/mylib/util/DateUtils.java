/*
 * Converts, shifts and compares date strings with SimpleDateFormat, building a new formatter on
 * each call and using the default time zone except in getUTCDate. Parse failures are printed and
 * turned into null, 0 or -1 rather than thrown, so callers must check for those values.
 * convertStarndDate normalizes loose year-month-day text to the yyyy-MM-dd HH:mm:ss form that
 * addDate then parses and shifts.
 */
package com.renlavan.mylib.util;

import com.renlavan.sdll.mylib.push.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
	public final static String FORMAT1 = "yyyy-MM-dd HH:mm:ss";
	public final static String FORMAT2 = "yyyy-MM-dd";
	public final static String  FORMAT3="yyyy-MM-dd'T'HH:mm:ssZ";
	public static String changDateFormat(String date,String srcFormat,String disFormat){
		// Returns null when date does not match srcFormat.
		String disDate=null;
		SimpleDateFormat srcdf=new SimpleDateFormat(srcFormat);
		SimpleDateFormat disdf=new SimpleDateFormat(disFormat);
		try {
			LogUtil.e("changDateFormat","===============");
			Date srcDate=srcdf.parse(date);
			disDate=disdf.format(srcDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return disDate;
	}
	
	public static String getCurrentDate(String format){
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);		
		String date=srcdf.format(new Date());
		return date;
	}
	
	public static String getUTCDate(String format){
		SimpleDateFormat  sdf  = new SimpleDateFormat(format);
		 // The GMT zone makes the result independent of the device zone, unlike getCurrentDate.
		 sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		 Calendar  calendar  =  Calendar.getInstance();
		String time=sdf.format(calendar.getTime()); 
		return time;
	}
	
	public static String getPre15Day(String startDate,String format){
		String endDate=null;
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);	
		try {
			Date start=srcdf.parse(startDate);
			long dateLong=start.getTime();
			// The int part 86,400,000 fits, then the long 15 makes 1,296,000,000 ms. This is a
			// fixed span, so across a daylight-saving change the clock time moves by an hour.
			long temp=1000*60*60*24*15l;
			dateLong=dateLong-temp;
			Date endTemp=new Date(dateLong);
			endDate=srcdf.format(endTemp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return endDate;
	}
	public static String getPre30Day(String startDate,String format){
		String endDate=null;
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);	
		try {
			Date start=srcdf.parse(startDate);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(start);
			// Steps back one calendar month, not 30 days. Calendar clamps the day, so day 31
			// moving into a 30-day month becomes day 30.
			calendar.add(Calendar.MONTH, -1);
			Date endTemp=calendar.getTime();
			endDate=srcdf.format(endTemp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return endDate;
	}
	public static int getYear(String startDate,String format){
		// Stays 0 if parsing fails.
		int year=0;
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);	
		try {
			Date start=srcdf.parse(startDate);   
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(start);   
			year=calendar.get(Calendar.YEAR);
			LogUtil.e("getYear","=================:"+year);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return year;
	}
	public static int getMonth(String startDate,String format){
		int month=0;
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);	
		try {
			Date start=srcdf.parse(startDate); 
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(start);   
			// Calendar.MONTH is zero-based, so January gives 0, the same value as a parse failure.
			month=calendar.get(Calendar.MONTH);
			LogUtil.e("getMonth","=================:"+month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return month;
	}
	public static int getDay(String startDate,String format){
		int day=0;
		SimpleDateFormat  srcdf=new SimpleDateFormat(format);		
		try {
			Date start=srcdf.parse(startDate);  
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(start);   
			day=calendar.get(Calendar.DAY_OF_MONTH);	
			LogUtil.e("getDay","=================:"+day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	public static String changDateFormat(String date){
		String disDate;
		if(!StringUtils.isEmpty(date)){
			// Keeps the text before the first space, e.g. the date part of a "yyyy-MM-dd HH:mm:ss"
			// string; text without a space is returned whole.
			disDate=date.split(" ")[0];
		}else{
			disDate="";
		}
		return disDate;
	}
	
	public static String addZero(int value) {
	// Pads only values below 10, e.g. 7 gives "07" and 12 gives "12".
	return value < 10 ? "0" + value : value + "";
	}
	
	public static String addZero(String value) {
		return addZero(StringUtils.toInt(value));
	}
	
	/**
	 * 功能:将日期格式化为标准的yyyy-MM-dd HH:mm:ss
	 *
	 * @param datetime
	 * @return 转换后的标准时间，不正确返回null
	 */
	public static String convertStarndDate(String datetime) {
	if (datetime == null || datetime.trim().equals("")) {
		return null;
	} else {
		String dataTimeReg = "^\\d{4}-\\d{1,2}-\\d{1,2}\\s+\\d{1,2}:\\d{1,2}:\\d{1,2}$";
		String dateReg = "^\\d{4}-\\d{1,2}-\\d{1,2}$";
		Pattern p = Pattern.compile(dataTimeReg);
		Matcher matcher = p.matcher(datetime);
		
		// Both patterns are anchored, so the whole string must be a date or a date with a time.
		// Parts are not range-checked, so month 13 passes.
		if (matcher.find() || Pattern.compile(dateReg).matcher(datetime).find()) {
		String yearReg = "\\d{4}";
		String timeReg = "\\d{1,2}";
		matcher = Pattern.compile(yearReg).matcher(datetime);
		if (matcher.find()) {
			String newDateTime = matcher.group() + "-";
			// Scanning one- or two-digit runs from the start, the first two finds consume the
			// four-digit year, which leaves the next find on the month.
			matcher = Pattern.compile(timeReg).matcher(datetime);
			matcher.find();
			matcher.find();
			if (matcher.find()) {
				newDateTime += (addZero(matcher.group()) + "-");
				if (matcher.find()) {
				newDateTime += (addZero(matcher.group()) + " ");
				if (matcher.find()) {
					newDateTime += (addZero(matcher.group()) + ":");
				} else {
					// Missing time parts become 00: month 3, day 5 and no time give -03-05
					// 00:00:00 after the year, while a time of 7:8:9 gives 07:08:09.
					newDateTime += "00:";
				}
				if (matcher.find()) {
					newDateTime += (addZero(matcher.group()) + ":");
				} else {
					newDateTime += "00:";
				}
				if (matcher.find()) {
					newDateTime += (addZero(matcher.group()));
				} else {
					newDateTime += "00";
				}
				datetime = newDateTime;
				} // if day
			} // if month
		} else {
			datetime = null;
		}
		} else {
		datetime = null;
		}
	}
	return datetime;
	}
	
	
	/**
	 * 功能:对传入的日期做日期加减，加减时间类型为年月日时分秒
	 *
	 * @param dateTime
	 *        待加减的日期
	 * @param addType
	 *        添加范围 Calendar.YEAR(年),Calendar.MONTH(月),Calendar.DAY_OF_MONTH(日)
	 *        Calendar.HOUR(12小时制),Calendar.HOUR_OF_DAY(24小时制),Calendar.MINUTE(分),
	 *        Calendar.SECOND(秒),Calendar.DAY_OF_YEAR,Calendar.DAY_OF_WEEK(周日是1)
	 * @param addValue
	 *        对应的时间类型的值（加负数即为减操作）
	 * @param isDatetime
	 *        是否显示时分秒
	 * @return 结果日期:如2005-10-12或2005-10-12 04:55:33 ，如果原时间非yyyy-mm-dd [hh:mm:ss]，返回null
	 */
	public static String addDate(String dateTime, int addType, int addValue,
	                             boolean isDatetime) {
	String s = convertStarndDate(dateTime);
	// A null here means dateTime was not in a recognized date form.
	if (s == null || s.trim().equals("")) {
		return null;
	} else {
		String value = null;
		Calendar cal = Calendar.getInstance(); // 创建日历
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range part such as month 13
			// rolls into the next year instead of failing.
			cal.setTime(format.parse(s));
			cal.add(addType, addValue);
			// Calendar.MONTH is zero-based, hence the +1; the year is not padded.
			value = cal.get(Calendar.YEAR) + "-"
				+ addZero(cal.get(Calendar.MONTH) + 1) + "-"
				+ addZero(cal.get(Calendar.DAY_OF_MONTH));
			if (isDatetime) {
				value += (" " + addZero(cal.get(Calendar.HOUR_OF_DAY)) + ":"
					+ addZero(cal.get(Calendar.MINUTE)) + ":" + addZero(cal
						.get(Calendar.SECOND)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null.
			value = null;
		}
		return value;
	}
	}
	
	
	/**
     * 获取当前时间
     */
    public static Date nowDate() {
        return new Date(System.currentTimeMillis());
    }

    /***
     * 
     * 比较两个时间大小  
     */
    public static int compare_date(String date1, String date2) {

        // A result of 1 means date1 is at or after date2, so equal times give 1. A result of -1
        // covers an earlier date1, null or empty input and parse failure alike.
        int ret = -1;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.e("compare_date", "date1:" + date1);
        LogUtil.e("compare_date", "date2:" + date2);
        if (date1 != null && !"".equals(date1) && date2 != null
                && !"".equals(date2)) {

            try {
                Date dt1 = df.parse(date1);
                Date dt2 = df.parse(date2);
                if (dt1.getTime() >= dt2.getTime()) {
                    LogUtil.e("compare_date", "return 1   date1:" + date1);
                    ret = 1;

                } else { // 小于返回-1
                    LogUtil.e("compare_date", "return -1   date2:" + date2);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return ret;
    }  
}
