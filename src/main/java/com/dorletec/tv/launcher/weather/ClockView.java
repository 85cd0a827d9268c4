/*
 * Shows the current date, weekday and 24-hour time in three text views found after inflation. The
 * views and a Context are held in static fields, so updateTime can be called without an instance.
 * It writes only to the most recently inflated ClockView and reads its strings, including the date
 * separators, from the context given to setContext.
 */
package com.dorletec.tv.launcher.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletec.tv.launcher.R;

import java.util.Calendar;

public class ClockView extends LinearLayout {
	private static TextView date;
	private static TextView weekday;
	private static TextView time;
	private static Context context;

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setContext(Context context) {
		ClockView.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		date = (TextView) findViewById(R.id.date);
		weekday = (TextView) findViewById(R.id.weekday);
		time = (TextView) findViewById(R.id.time);
		updateTime();
	}

	/**
	 * Any exception, such as a missing context or views, ends the update silently, and fields
	 * already set keep their new text.
	 */
	public static void updateTime() {
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar months run from 0 to 11, hence the plus one.
			String month = formatTime(c.get(Calendar.MONTH) + 1);
			String day = formatTime(c.get(Calendar.DATE));
			String dateText = year + context.getString(R.string.divide_year)
					+ month + context.getString(R.string.divide_month) + day
					+ context.getString(R.string.divide_day);
			date.setText(dateText);

			String hour = formatTime(c.get(Calendar.HOUR_OF_DAY));
			String min = formatTime(c.get(Calendar.MINUTE));
			String timeText = hour + ":" + min;
			time.setText(timeText);

			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives 0 for Sunday,
			// as formatWeek expects.
			int weekIndex = c.get(Calendar.DAY_OF_WEEK) - 1;
			String weekText = formatWeek(weekIndex);
			weekday.setText(weekText);
		} catch (Exception e) {

		}
	}

	private static String formatTime(int time) {
		// Pads one-digit values with a leading zero: 7 gives "07" and 12 gives "12".
		return (time >= 10) ? time + "" : "0" + time;
	}

	private static String formatWeek(int day) {
		String weekText = null;
		switch (day) {
		case 0:
			weekText = context.getString(R.string.sunday);
			break;
		case 1:
			weekText = context.getString(R.string.monday);
			break;
		case 2:
			weekText = context.getString(R.string.tuesday);
			break;
		case 3:
			weekText = context.getString(R.string.wednesday);
			break;
		case 4:
			weekText = context.getString(R.string.thursday);
			break;
		case 5:
			weekText = context.getString(R.string.friday);
			break;
		case 6:
			weekText = context.getString(R.string.saturday);
			break;
		// An index outside 0 to 6 returns null.
		default:
			break;
		}
		return weekText;
	}
}
