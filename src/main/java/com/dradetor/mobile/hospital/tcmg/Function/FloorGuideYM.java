/*
 * Lists images named by the first entry of the shared memo item's floor data, one image per row.
 * onCreate takes the intrinsic width of a bundled drawable, reads the name list and calls showData
 * to attach an adapter sized to that list. For each row, getView uses a local copy under the app's
 * files directory when one exists and otherwise loads a remote URL with the same file name.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.ArrayList;

public class FloorGuideYM extends CommonFunctionCallBackActivity {
    private ListView base;
    private ArrayList<String> floorList;
    /**
     * Width of the bundled floor image, passed to every image load in getView.
     */
    private int picWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.floorguide_ym);
        ApplicationShare.getCommonList().setupTheme(this);

        Drawable drawable = context.getResources().getDrawable(R.mipmap.floorguide010001);
        // The cast throws ClassCastException unless that resource is a bitmap drawable.
        picWidth = ((BitmapDrawable) drawable).getIntrinsicWidth();
        base = (ListView)findViewById(R.id.base);
        // Unchecked cast: the first element must be a list of strings, or reading an item in
        // getView fails with ClassCastException.
        floorList = (ArrayList<String>) share.getMemoList.getMemoItem().getFloor().get(0);
        showData();
    }

    public void showData() {
        // the adapter only needs the row count; the rows themselves are read from floorList
        String[] items = new String[floorList.size()];

        MyCustomAdapter myCustomAdapter = new MyCustomAdapter(context, R.layout.floorguideitem, items);

        base.setAdapter(myCustomAdapter);
    }


    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,  String [] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View p = inflater.inflate(R.layout.floorguideitem, parent, false);

            // Example: for a name b.png, the row first tries the files directory plus
            // /doctor/b.png and falls back to the remote doctor folder URL ending in b.png.
            String item = floorList.get(position);
            ImageView aboutIV = p.findViewById(R.id.aboutIV);

            String filePath = context.getFilesDir()+ "/doctor/" + item;
            String picUrl = "https://hospitalregister.blob.core.windows.net/team/tcmg/doctor/" + item;
            File file = new File(filePath);
            // The file is checked again on each getView call, so a copy saved later is used the
            // next time the row is drawn.
            if(file.exists()) {
                LoadImageHelper.load(file, picWidth, 0, aboutIV);
            }else{
                LoadImageHelper.load(picUrl, picWidth, 0, aboutIV);
            }

            return p;
        }

    }

}
