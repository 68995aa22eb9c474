/*
 * Holds summary statistics from a JSON reply: distances for several kinds of movement, time
 * values, a top speed, and counts of incidents and calls. Each value has a plain getter and
 * setter.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class ResponseStatistics {

	
	/**
	 * No field has SerializedName, so Gson reads each one from the JSON key spelled exactly like
	 * the field, such as "StayAtPlace" or "CyclDist". A missing key leaves the field at 0.
	 */
	private double StayAtPlace;
	private double WalkDist;	
	private double RunDist;
	private double DriveDist;
	private double MaxSpeed;
	private double TrafficJam;
	/**
	 * IncidentBraking, IncidentBoost and CallPhone are whole-number ints, while the other fields
	 * are doubles that can hold fractions.
	 */
	private int IncidentBraking;
	private int IncidentBoost;
	private int CallPhone;
	private double DriveTime;
	private double TimeTogether;
	private double CyclDist;

	public double getStayAtPlace() {
		return StayAtPlace;
	}

	public void setStayAtPlace(double stayAtPlace) {
		StayAtPlace = stayAtPlace;
	}

	public double getWalkDist() {
		return WalkDist;
	}

	public void setWalkDist(double walkDist) {
		WalkDist = walkDist;
	}

	public double getRunDist() {
		return RunDist;
	}

	public void setRunDist(double runDist) {
		RunDist = runDist;
	}

	public double getDriveDist() {
		return DriveDist;
	}

	public void setDriveDist(double driveDist) {
		DriveDist = driveDist;
	}

	public double getMaxSpeed() {
		return MaxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		MaxSpeed = maxSpeed;
	}

	public double getTrafficJam() {
		return TrafficJam;
	}

	public void setTrafficJam(double trafficJam) {
		TrafficJam = trafficJam;
	}

	public int getIncidentBraking() {
		return IncidentBraking;
	}

	public void setIncidentBraking(int incidentBraking) {
		IncidentBraking = incidentBraking;
	}

	public int getIncidentBoost() {
		return IncidentBoost;
	}

	public void setIncidentBoost(int incidentBoost) {
		IncidentBoost = incidentBoost;
	}

	public int getCallPhone() {
		return CallPhone;
	}

	public void setCallPhone(int callPhone) {
		CallPhone = callPhone;
	}

	public double getDriveTime() {
		return DriveTime;
	}

	public void setDriveTime(double driveTime) {
		DriveTime = driveTime;
	}

	public double getTimeTogether() {
		return TimeTogether;
	}

	public void setTimeTogether(double timeTogether) {
		TimeTogether = timeTogether;
	}

	public double getCyclDist() {
		return CyclDist;
	}

	public void setCyclDist(double cyclDist) {
		CyclDist = cyclDist;
	}

	
	
	
}
