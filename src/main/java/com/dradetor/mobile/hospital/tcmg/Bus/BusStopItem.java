/*
 * Holds one bus stop row parsed from a comma-separated line of seven fields, in order: line
 * number, stop name, route ID, route description, stop order, expected arrival time and arrived
 * flag.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.util.Log;

public class BusStopItem {

	private String stopName; //站位名稱

	public String getOrderNumber() {
		return orderNumber;
	}

	private String lineNumber;//路線名稱

	public String getLineNumber() {
		return lineNumber;
	}

	public String getRouterDesc() {
		return routerDesc;
	}

	private String routerDesc;//路線說明

	private String orderNumber;//乘車站序（站位順序）

	public String getArriveTime() {
		return arriveTime;
	}

	private String arriveTime;//預計進站時間

	public String getArrived() {
		return arrived;
	}

	private String arrived;//是否已經到達

	private static final String TAG = "BusStopItem";


	public String getRouterID() {
		return routerID;
	}
	public String getStopName() {
		return stopName;
	}


	private String routerID;//路線ID


	public BusStopItem(){

	}

	private void parseBusStopInfo(String parseString) {
		// Limit -1 keeps trailing empty fields so the seven-field indexing stays aligned;
		// L,S,R,D,3,, gives seven fields with an empty time and flag.
		String parseStringArray[] = parseString.split(",", -1);
		if(parseStringArray == null || parseStringArray.length == 0) {
			Log.d(TAG, "parseBusStopInfo: data nil or 0 [,]");
			return;
		}
		routerID = parseStringArray[2];
		stopName = parseStringArray[1];
		lineNumber = parseStringArray[0];
		routerDesc = parseStringArray[3];
		orderNumber = parseStringArray[4];
		arriveTime = parseStringArray[5];
		arrived = parseStringArray[6];

	}

	public BusStopItem(String parseString) {

		parseBusStopInfo(parseString);

	}



}
