/*
 * A plain holder of one day's date, year, month, day and weekday text. Nothing here parses the
 * parts or checks that they agree, so whoever fills it keeps them consistent.
 */
package com.brarorio.huizhang.schedule;

/**
 * One day row of the schedule grid; all parts are kept as text.
 */
public class EventDate {

	private String date;
	private String year;
	private String month;
	private String day;
	private String week;

	/**
	 * Every field starts null.
	 */
	public EventDate() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
