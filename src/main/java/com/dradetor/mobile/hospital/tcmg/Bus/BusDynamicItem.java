/*
 * Parses one route's live data from a '#'-separated string: the first two parts are line number
 * and direction, and each later part is a stop record handed to BusDynamicDetailItem. The records
 * are sorted by numeric stop serial, then the first and last are marked as header and footer for
 * display.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BusDynamicItem
{
	private String lineNumber;

	public String getLineNumber() {
		return lineNumber;
	}

	public String getDirection() {
		return direction;
	}

	private String direction;

	public ArrayList<BusDynamicDetailItem> getBusDynamicDetailItems() {
		return busDynamicDetailItems;
	}

	private ArrayList<BusDynamicDetailItem> busDynamicDetailItems;//其他到達站位與時間



	private static final String TAG = "BusDynamicItem";


	public BusDynamicItem() {

	}

	/**
	 * Null or empty input leaves every field null, including the detail list.
	 */
	private void parseBusDynamicWithParseString(String parseString) {
		if(parseString == null || parseString.length() == 0) {
			Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [\n]");
			return;
		}
		// No limit is given, so trailing empty parts are dropped: L1#0#a# splits into three parts.
		String parseStringArray[] = parseString.split("#");

		if(parseStringArray == null || parseStringArray.length == 0) {
			Log.d(TAG, "parseBusDynamicWithParseString: data nil or 0 [#]");
			return;
		}
		lineNumber = parseStringArray[0];
		direction = parseStringArray[1];

		ArrayList<BusDynamicDetailItem>tmpItems =
				new ArrayList<BusDynamicDetailItem>();


		// Stop records start at index 2, after line number and direction.
		for(int i = 2; i < parseStringArray.length; i++) {
			BusDynamicDetailItem tmpBusDynamicDetail =
					new BusDynamicDetailItem(parseStringArray[i]);
			tmpItems.add(tmpBusDynamicDetail);
		}

		//排序busStopSerial
		Collections.sort(tmpItems,new Comparator<BusDynamicDetailItem>() {
			@Override
			public int compare(BusDynamicDetailItem lhs, BusDynamicDetailItem rhs) {
				// Serials compare as integers, so 10 sorts after 9; a non-numeric serial makes
				// Integer.valueOf throw.
				int lhsSerial = Integer.valueOf(lhs.getBusStopSerial());
				int rhsSerial = Integer.valueOf(rhs.getBusStopSerial());

				if(lhsSerial < rhsSerial) {
					return -1;
				} else if(lhsSerial > rhsSerial){
					return 1;
				} else {
					return 0;
				}
			}
		});

		// With no stop records, no stop is marked. With a single stop, that stop
		// ends up marked as Footer.
		if(!tmpItems.isEmpty()) {
			tmpItems.get(0).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeHeader);
			tmpItems.get(tmpItems.size()-1).setDisplayImageType(BusDynamicDetailItem.DisplayImageTypeFooter);
		}
		busDynamicDetailItems = tmpItems;
	}


	public BusDynamicItem(String parseString) {
		parseBusDynamicWithParseString(parseString);
	}


}
