/*
 * Holds one stop's arrival record for a bus route, parsed from a comma-separated line of route ID,
 * stop name, stop serial, arrival time and arrived flag, plus a display marker that BusDynamicItem
 * sets after sorting.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.util.Log;

public class BusDynamicDetailItem
{
	private String routerID;//路線 ID


	public String getRouterID() {
		return routerID;
	}

	private String busStopName;//站位名稱

	public String getBusStopName() {
		return busStopName;
	}

    public String getBusStopSerial() {
        return busStopSerial;
    }

	private String busStopSerial;//站位序號

	public String getArriveTime() {
		return arriveTime;
	}

	private String arriveTime;//到達時間

	public String getArrived() {
		return arrived;
	}

	private String arrived;//是否到達


	private static final String TAG = "BusDynamicDetailItem";


	public int getDisplayImageType() {
		return this.displayImageType;
	}

	public void setDisplayImageType(int displayImageType) {
		this.displayImageType = displayImageType;
	}

	/**
	 * Defaults to 0, the middle marker; only the first and last entries of a sorted list are
	 * changed.
	 */
	private int displayImageType;

	public static final int DisplayImageTypeMiddle = 0;
	public static final int DisplayImageTypeHeader = 1;
	public static final int DisplayImageTypeFooter = 2;


	public BusDynamicDetailItem() {

	}

	private void parseBusDynamicDetail(String parseString) {
		// Limit -1 keeps trailing empty fields, so R1,Stop,3,, still yields five fields with an
		// empty time and flag.
		String parseStringArray[] = parseString.split(",", -1);
		if(parseStringArray == null || parseStringArray.length == 0) {
			Log.d(TAG, "BusDynamicDetailItem: data nil or 0 [#]");
			return;
		}
		routerID = parseStringArray[0];
		busStopName = parseStringArray[1];
		busStopSerial = parseStringArray[2];
		arriveTime = parseStringArray[3];
		arrived = parseStringArray[4];
	}


	public BusDynamicDetailItem(String parseString) {
		parseBusDynamicDetail(parseString);
	}


}
