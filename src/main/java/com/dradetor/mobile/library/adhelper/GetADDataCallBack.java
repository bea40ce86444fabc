/*
 * Declares one callback that receives a single integer state value.
 */
package com.dradetor.mobile.library.adhelper;

public interface GetADDataCallBack {

    void getMessageFromSubClass(int State);
	
}
