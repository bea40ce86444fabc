/*
 * Lists bus menu entries from the shared GetBusList and passes taps to it; GetBusList reports back
 * through the Callback methods implemented here. The first stop-info result fills the list. Later
 * stop-info results, requested by the entry whose line number is BusStopInfo, open FromHospital,
 * while a route's dynamic result opens ToHospital with that route ID. The GetBusList instance
 * lives on ApplicationShare and is reused, so its context is pointed back at this screen on create
 * and on return from child screens.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;

public class BusMenu extends CommonFunctionCallBackActivity implements GetBusList.Callback
{
  private ListView base;
  private MyCustomAdapter listViewAdapter;
  private String mBusIDString;

  protected void onCreate(Bundle savedInstanceState)
  {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.busmenu);
		ApplicationShare.getCommonList().setupTheme(BusMenu.this);

		showCover("", "載入中");

		share = ((ApplicationShare)getApplication());
		this.share.setGotoNextPage(false);
		this.base = ((ListView)findViewById(R.id.base));


		// Created once and then reused; either way a stop-info request starts and its result
		// arrives in getBusStopInfoDidFinish.
		if (this.share.getBusList == null) {
			this.share.getBusList = new GetBusList(this.context);
			this.share.getBusList.getBusStopInfo();
		}
   else {
     this.share.getBusList.setContext(this.context);
      this.share.getBusList.getBusStopInfo();
	   }
  }


	private void showData()  {
		this.listViewAdapter = new MyCustomAdapter(this.context, com.dradetor.mobile.hospital.tcmg.R.layout.busmenu_item, this.share.getBusList.getBusMenuItems());
		this.base.setAdapter(this.listViewAdapter);
	}

	public void getBusStopInfoDidFinish(boolean statusCode) {
		if(statusCode) {
			// A null adapter means the list is not shown yet, so the first success only fills it
			// instead of opening FromHospital.
			if(listViewAdapter == null) {
				showData();
			} else {
				this.share.setGotoNextPage(true);
				Intent newIntent = new Intent();
				newIntent.setClass(this, FromHospital.class);
				startActivityForResult(newIntent, 0);
			}
		} else {

			// Failure shows an alert; the cover is hidden on both paths.
			CommonFunction.showAlertDialog(
					context,
					"公車動態",
					"抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
		}
		hideCover();
	}

	public void getBusDynamicInfoDidFinish(boolean statusCode){
		if(statusCode) {

			this.share.setGotoNextPage(true);
			Intent newIntent = new Intent();
			newIntent.setClass(this, ToHospital.class);
			// The route ID was stored at tap time, just before the dynamic request was sent.
			newIntent.putExtra("BusID",mBusIDString);
			startActivityForResult(newIntent,0);

		} else {
			CommonFunction.showAlertDialog(
					context,
					"公車動態",
					"抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
		}
		hideCover();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1002) {
			onUserLeaveHint();
			return;
		}
		// Points GetBusList back at this screen after a child screen returns, so later callbacks
		// arrive here.
		this.share.getBusList.setContext(this.context);
	}


  public class MyCustomAdapter extends ArrayAdapter<BusMenuItem>
  {
    public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<BusMenuItem> allBusItemList)
    {
			super(context, textViewResourceId, allBusItemList);
		}
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Inflates a new row on every call and takes the item from the shared list by position, not
      // from the adapter's copy.
      View row = BusMenu.this.getLayoutInflater().inflate(R.layout.busmenu_item, parent, false);
      final BusMenuItem busItem = share.getBusList.getBusMenuItems().get(position);
      TextView busLineTV = (TextView)row.findViewById(R.id.busLineTV);

      busLineTV.setTag(busItem);
      busLineTV.setText(busItem.getTitle());

			busLineTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cover stays until one of the finish callbacks hides it.
						showCover("", "載入中");

						final BusMenuItem tmpBusMenuItem = (BusMenuItem)v.getTag();

						if(tmpBusMenuItem.getLineNumber().equals("BusStopInfo")) {
							share.getBusList.getBusStopInfo();
						} else {
							mBusIDString = tmpBusMenuItem.getLineNumber();
							share.getBusList.getBusDynamicInfoWithBusId(mBusIDString);
						}
					}
				}
                                );

      return row;
    }
  }
}
