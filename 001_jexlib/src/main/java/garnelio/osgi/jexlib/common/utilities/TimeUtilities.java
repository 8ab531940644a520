/*
 * Converts between time values and text. A count of seconds becomes an English phrase of hours,
 * minutes and seconds, and a pattern-formatted string becomes a Date, which can be moved onto
 * today's date. An empty phrase throws UnsupportedTimeValue, while an unparseable string yields
 * null.
 */
package garnelio.osgi.jexlib.common.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtilities {
	
	public static class UnsupportedTimeValue extends Exception{
		
		private static final long serialVersionUID = -3303531459149999659L;

		public UnsupportedTimeValue(String error){
			super(error);
		}
	}
	
	public static String convertTimeToString(int timeValue) throws UnsupportedTimeValue{

		String displayedTempValue;

		String second  = " " + (timeValue % 60 == 0 ? "" : (timeValue % 60 == 1 ? "1 second" : (timeValue % 60)+" seconds"));
		String minute = " " + (timeValue / 60 % 60 == 0 ? "" : (timeValue / 60 % 60 == 1 ? "1 minute" : (timeValue / 60 % 60)+" minutes"));
		String hour = " " + (timeValue < 3600 ? "" : (timeValue / 3600 % 24 == 1 ? "1 hour" : (timeValue / 3600  % 24)+" hours"));
		// Each part starts with a space and is blank when zero, so trim removes the outer gaps;
		// 125 gives "2 minutes 5 seconds". Hours wrap at 24.
		displayedTempValue = (hour+minute+second).trim();
		
		// An empty result, as for 0, is rejected.
		if (displayedTempValue.length() > 0){
			return displayedTempValue;
		}
		else{
			throw new UnsupportedTimeValue(timeValue+" is not a valid time value");
		}
	}
	
	public static Date convertStringToTime(String pattern, String time, boolean setCurrentDay){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			Date date = sdf.parse(time);
			if (!setCurrentDay){
				return date;
			}
			else{
				Calendar c = Calendar.getInstance();
				// Copies the parsed time of day onto today's date in the default time zone;
				// milliseconds stay those of the current instant, since this set leaves that field
				// untouched.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), date.getHours(), date.getMinutes(), date.getSeconds());
				return c.getTime();
			}
		} 
		catch (ParseException e) {
			return null;
		}
	}

}
