/*
 * Empty FragmentActivity subclass that declares no members of its own.
 */
package com.dradetor.mobile.library.common;

import androidx.fragment.app.FragmentActivity;

public class CommonFunctionCallBackMapActivity extends FragmentActivity{
	
	
	
}
