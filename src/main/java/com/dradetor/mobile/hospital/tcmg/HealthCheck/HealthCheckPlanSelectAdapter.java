/*
 * Shows health-check plans as a RecyclerView list of tappable titles over background pictures, and
 * reports taps to the hosting context. Each bind picks one of two image names from the item by its
 * selected state. It loads that image from the app's files directory if present, or else from
 * remote storage, and stores the row position as the title's tag. The title click handler reads
 * that tag back, flips the item's flag and passes the position to the callback, which the
 * constructor takes from the context itself.
 */
package com.dradetor.mobile.hospital.tcmg.HealthCheck;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.LoadImageHelper;
import com.dradetor.mobile.library.data.HealthCheckItem;

import java.io.File;
import java.util.ArrayList;

public class HealthCheckPlanSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final int mPicWidth;
    private final ArrayList<HealthCheckItem> healthCheckList;
    private final Callback callback;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView backgroundView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            backgroundView = itemView.findViewById(R.id.titleBackgroundView);
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the position written by onBindViewHolder, so the item is
                    // looked up by the position it had at its last bind.
                    int position = Integer.parseInt(view.getTag().toString());
                    HealthCheckItem healthCheckItem = healthCheckList.get(position);
                    // Nothing here re-binds the row, so any redraw after the flag changes is left
                    // to the callback.
                    healthCheckItem.setExtend(!healthCheckItem.isSelected());
                    Log.d("aaa", healthCheckItem.getTitle());
                    if (callback != null) {
                        callback.afterSelectPlan(position);
                    }
                }
            });
        }
    }

    public HealthCheckPlanSelectAdapter(Context context, ArrayList<HealthCheckItem> list, int picWidth) {
        mContext = context;
        healthCheckList = list;
        // The context must implement Callback or construction fails with a ClassCastException;
        // only a null context gives the null callback that the click handler checks for.
        callback = (Callback)context;
        mPicWidth = picWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_check_booking_item, parent, false);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d("aa", String.valueOf(position));

        HealthCheckItem item = healthCheckList.get(position);
        // getSelect() must hold at least two names: index 0 is shown when the item is not
        // selected, index 1 when it is.
        String imageFileName = item.getSelect()[0];
        if (item.isSelected()) {
            imageFileName = item.getSelect()[1];            // 圖片檔名
        }

        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.titleTextView.setText(item.getTitle());

        // Both paths end in the same file name, so a picture stored on the device under
        // files/healthcheck/ is used first, and otherwise the same name is fetched from remote
        // storage.
        String imagePathInDevice = mContext.getFilesDir() + "/healthcheck/" + imageFileName;// 圖片存在手機檔案位置
        String imagePathInServer = "https://storage.example/team/tcmg/healthcheck/" + imageFileName;// 圖片存在雲端位置

        File f = new File(imagePathInDevice);

        if (f.exists()) {
            LoadImageHelper.load(f, mPicWidth, 0, viewHolder.backgroundView);// 手機有這張圖
        }
        else {
            LoadImageHelper.load(imagePathInServer, mPicWidth, 0, viewHolder.backgroundView);// 沒有這張圖，連網去抓
        }


        viewHolder.titleTextView.setText(item.getTitle());
        viewHolder.titleTextView.setTag(position);


    }

    @Override
    public int getItemCount() {
        return healthCheckList.size();
    }

    public interface Callback {
        void afterSelectPlan(int position);
    }
}
