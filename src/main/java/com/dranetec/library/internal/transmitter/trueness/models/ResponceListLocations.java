/*
 * Holds one segment of a location history as read from JSON. A segment has a list of points, start
 * and end times, an address, battery, distance, a motion type and named incidents, plus a type
 * string given at construction. The helper methods turn these into display values: clock times, a
 * duration in whole minutes, distance and speed strings built from Android string resources, and
 * map coordinates. The time helpers read StartTime and EndTime as UTC with the pattern
 * yyyy-MM-dd'T'HH:mm:ss. Most of them return "", or fall back to the current time, when the point
 * list is empty or the text does not parse.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.models.ElementaryTruenessLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.obnovel.tracker.R;

public class ResponceListLocations {

	@SerializedName("Locations")
	@Expose
	private List<ElementaryTruenessLocation> Locations;
	/**
	 * Place, StartTime, EndTime and the fields below have no SerializedName, so Gson matches each
	 * one to the JSON key spelled exactly like the field, capitals included.
	 */
	private String Place;
	private String StartTime;
	private String EndTime;
	private String Address;
	private double Battery;
	private double Distance;
	private int MotionType;
	/**
	 * Keyed by incident name; getMaxSpeedString looks up "TopSpeed" and returns "-" when the map
	 * is null or the key is absent.
	 */
	private HashMap<String, Incident> Incidents;

	/**
	 * Assigned in this class only by the constructor; the is...Type checks compare it against the
	 * SEGMENT_TYPE constants.
	 */
	String type;

	public String getType() {
		return type;
	}

	public ResponceListLocations(String type) {
		this.type = type;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	public double getBattery() {
		return Battery;
	}

	public void setBattery(double battery) {
		Battery = battery;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public int getMotionType() {
		return MotionType;
	}

	public void setMotionType(int motionType) {
		MotionType = motionType;
	}

	public List<ElementaryTruenessLocation> getLocations() {
		return Locations;
	}

	public void setLocations(List<ElementaryTruenessLocation> locations) {
		Locations = locations;
	}

	public HashMap<String, Incident> getIncidents() {
		return Incidents;
	}

	public void setIncidents(HashMap<String, Incident> incidents) {
		Incidents = incidents;
	}

	public String getPlace() {
		return Place;
	}

	public void setPlace(String place) {
		Place = place;
	}

	/**
	 * Values for type; the first three are the ones tested by isErrorType, isLoadingType and
	 * isNoActivityType.
	 */
	public static String SEGMENT_TYPE_ERROR = "Error";
	public static String SEGMENT_TYPE_LOADING = "Loading Placeline...";
	public static String SEGMENT_TYPE_NO_ACTIVITY = "No Placeline Activity";
	public static String SEGMENT_TYPE_STOP = "stop";
	public static String SEGMENT_TYPE_TRIP = "trip";
	public static String SEGMENT_TYPE_NO_INFORMATION = "no_information";
	public static String SEGMENT_TYPE_LOCATION_VOID = "location_void";

	/**
	 * An empty type is ruled out with HTTextUtils.isEmpty before a case-insensitive match, so
	 * "ERROR" also counts as an error segment.
	 */
	public boolean isErrorType() {
		return !HTTextUtils.isEmpty(type)
				&& type.equalsIgnoreCase(ResponceListLocations.SEGMENT_TYPE_ERROR);
	}

	public boolean isLoadingType() {
		return !HTTextUtils.isEmpty(type)
				&& type.equalsIgnoreCase(ResponceListLocations.SEGMENT_TYPE_LOADING);
	}

	public boolean isNoActivityType() {
		return !HTTextUtils.isEmpty(type)
				&& type.equalsIgnoreCase(ResponceListLocations.SEGMENT_TYPE_NO_ACTIVITY);
	}

	/**
	 * Needs at least one point. Builds "HH:mm-HH:mm" from characters 11 to 15 of each formatted
	 * local time, which hold the hour and minute: "...T09:30:00.000Z" gives "09:30".
	 */
	public String getTimeinterval() {
		if (this.Locations.size() > 0) {
			final String startDate = this.getDateFromString(this.StartTime);
			final String endDate = this.getDateFromString(this.EndTime);
			return startDate.substring(11, 16) + "-"
					+ endDate.substring(11, 16);
		} else {
			return "";
		}
	}

	/**
	 * Same as getTimeinterval, but returns only the start clock time.
	 */
	public String getTimeinterval0() {
		if (this.Locations.size() > 0) {
			final String startDate = this.getDateFromString(this.StartTime);
			return startDate.substring(11, 16);
		} else {
			return "";
		}
	}

	/**
	 * Returns "" when the text does not match yyyy-MM-dd'T'HH:mm:ss; parse reads from the start,
	 * so text after the seconds is ignored.
	 */
	public String getDateFromString(final String datetime) {
		// parses a UTC timestamp and re-formats it in the default time zone
		String date=datetime;
		final SimpleDateFormat iso8601Format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date datet = null;
		try {
            iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
			datet = iso8601Format.parse(date);
			date = this.formatTime(datet);
		} catch (final ParseException e) {
			e.printStackTrace();
			return "";
		}
		return date;
	}

	/**
	 * No zone is set on this format, so it prints in the default time zone, followed by a literal
	 * Z; a null time gives "".
	 */
	public String formatTime(Date time) {
		if (time == null) {
			return "";
		}
		final SimpleDateFormat iso8601Format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		return iso8601Format.format(time);
	}

	/**
	 * Parses StartTime as UTC; an empty point list or a parse failure returns a new Date of the
	 * current moment.
	 */
	public Date getStartedAtString() {
		if (this.Locations.size() > 0) {
			String datetime = this.StartTime;
			final SimpleDateFormat iso8601Format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = null;
			try {
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = iso8601Format.parse(datetime);
				date.setTime(Long.valueOf(date.getTime()));
				return date;

			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date();
	}

    /**
     * Epoch milliseconds of StartTime read as UTC, or System.currentTimeMillis() when the list is
     * empty or parsing fails.
     */
    public Long getStartedLongAtString() {
		if (this.Locations.size() > 0) {
			String datetime = this.StartTime;
			final SimpleDateFormat iso8601Format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = null;
			try {
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = iso8601Format.parse(datetime);
				return date.getTime();
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return System.currentTimeMillis();
	}

    /**
     * Epoch milliseconds of EndTime read as UTC, with the same fallback to the current time.
     */
    public Long getEndLongAtString() {
		if (this.Locations.size() > 0) {
			String datetime = this.EndTime;
			final SimpleDateFormat iso8601Format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = null;
			try {
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = iso8601Format.parse(datetime);
				return date.getTime();
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * Whole minutes between end and start. The long division by 60000 truncates, so 135 min 40 s
	 * gives 135. Each bound falls back to the current time on its own.
	 */
	public long getTimeIntervalDuration() {
		return (this.getEndLongAtString() - this.getStartedLongAtString())
				/ (long)60000.0;
	}

	/**
	 * From 60 minutes up this splits into hours and minutes, e.g. 135 gives "2" and "15". Less than
	 * one minute gives "0".
	 */
	public String getTimeIntervalDurationString(Context context) {
		long val = this.getTimeIntervalDuration();
		String res = "";
		if (val >= 60) {
			res = context.getString(R.string.hourWithMin,
					String.valueOf(val / 60),
					String.valueOf(val % 60));
		} else {
			// val is below 60 here, so the modulo leaves a non-negative value unchanged; a
			// negative duration also ends up as "0".
			val = val % 60;
			if (val < 1) {
				res = "0";
			} else {
				res = context.getString(R.string.onlyMin, String.valueOf(val));
			}
		}
		return res;
	}

	/**
	 * Distances of 1100 m or more are passed to R.string.onlyKm as kilometres in a double, so 1250
	 * becomes 1.25. Shorter ones are truncated to whole metres, so 1099.9 gives "1099".
	 */
	public String getLengthInKmString(Context context) {
		Double length = this.getDistance();// in meters
		if (length >= 1100) {
			length /= 1000;
			return context.getString(R.string.onlyKm, length);
		} else {
			return context.getString(R.string.onlyMeter,
					String.valueOf((length.intValue())));
		}
	}

	public String getMidSpeedString(Context context) {
		Double length = this.getDistance();// in meters
		Double duration = (double) this.getTimeIntervalDuration();
		// A zero duration, which includes any segment under one minute, or a zero distance shows
		// "-" and avoids dividing by zero.
		if (duration == 0 || length == 0) {
			return "-";
		}
		// Metres per minute times 60 gives metres per hour, and dividing by 1000 gives km/h: 3000
		// m over 10 min gives 300 * 60 / 1000 = 18.
		return context.getString(R.string.speedKmH,(length / duration * 60)/ 1000);
	}

	public String getMaxSpeedString(Context context) {
		if (this.getIncidents() == null || !this.getIncidents().containsKey("TopSpeed")) {
			return "-";
		} else {
			// 3.6 converts metres per second to km/h, so a value of 10 becomes 36.
			return context.getString(R.string.speedKmH, this.getIncidents().get("TopSpeed").getValue()*3.6);
		}
	}

	/**
	 * Read as UTC, like getStartedLongAtString; falls back to the current time when the list is
	 * empty or the time does not parse.
	 */
	public Date getStartedAt() {
		if (Locations.size() > 0) {
			return new Date(this.getStartedLongAtString());
		} else {
			return new Date();
		}
	}

	/**
	 * Like getStartedAt, but for EndTime through getEndLongAtString.
	 */
	public Date getEndedAt() {
		if (Locations.size() > 0) {
			return new Date(this.getEndLongAtString());
		} else {
			return new Date();
		}
	}

	public boolean isStop() {
		return this.MotionType == 1;
	}

	/**
	 * When MotionType is any other value, the segment is neither a stop nor a trip.
	 */
	public boolean isTrip() {
		return (this.MotionType == 2 || this.MotionType==8);
	}

	/**
	 * Only the raw distance double is appended after the separator.
	 */
	public String getDistanceAndDuration() {
		return "  |  " + this.getDistance();
	}

	/**
	 * Returns null when num is at or past the end of the list; num must not be negative.
	 */
	public LatLng getLatLng(int num) {
		if (num < Locations.size())
			return new LatLng(Locations.get(num).getLatitude(), Locations
					.get(num).getLongitude());
		else {
			return null;
		}
	}

	/**
	 * Builds a new list in point order and leaves the field list unchanged.
	 */
	public List<LatLng> getLatLngList() {
		List<LatLng> res = new ArrayList<LatLng>();
		for (ElementaryTruenessLocation l : Locations) {
			res.add(new LatLng(l.getLatitude(), l.getLongitude()));
		}
		return res;
	}

	/**
	 * Requires a non-empty point list; the last point is read twice, once for each coordinate.
	 */
	public LatLng getLastLatLng() {
		return new LatLng(Locations.get(Locations.size() - 1).getLatitude(),
				Locations.get(Locations.size() - 1).getLongitude());
	}
}
