/*
 * Shows each health-check plan as a picture row that expands to show its memo text when the
 * picture is tapped. The picture is read from the app's files/healthcheck folder when a copy
 * exists there, or otherwise from the remote image folder by the same name. A tap flips the item's
 * extend flag and asks the owning activity, through Callback, to refresh the whole list, which
 * rebinds the row with the second image and the memo.
 */
package com.dradetor.mobile.hospital.tcmg.HealthCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.LoadImageHelper;
import com.dradetor.mobile.library.data.HealthCheckItem;

import java.io.File;
import java.util.ArrayList;

public class HealthCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ArrayList<HealthCheckItem> healthCheckList;
    private final int mPicWidth;
    private final int padding;
    private final Callback callback;

    public HealthCheckAdapter(Context context, ArrayList<HealthCheckItem> healthCheckList, int width) {
        mContext = context;
        this.healthCheckList = healthCheckList;
        // Pictures take 95% of the width and the rest becomes text padding; for a width of 1080,
        // mPicWidth is 1026 and padding 54.
        mPicWidth = width * 95 / 100;
        padding = width - mPicWidth;
        // The context must implement Callback or the cast throws, so the adapter only works inside
        // an activity such as HealthCheck.
        callback = (Callback) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.health_check_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HealthCheckItem hci = healthCheckList.get(position);
        // images[0] is the collapsed picture and images[1] the expanded one, so an extended item
        // needs at least two entries.
        String id = hci.getImages()[0];
        if ( hci.isExtend() ) {
            id = hci.getImages()[1];
        }

        ViewHolder vh = (ViewHolder) holder;

        String filePath = mContext.getFilesDir() + "/healthcheck/" + id;
        String httpPath = "https://image-store.example/healthcheck/" + id;

        File file = new File(filePath);
        if ( file.exists() ) {
            LoadImageHelper.load(file, mPicWidth, 0, vh.titleIV);
        }
        else {
            LoadImageHelper.load(httpPath, mPicWidth, 0, vh.titleIV);
        }

        // Both tags hold the position so the click handlers can find the item; HealthCheck.showPDF
        // reads the button's tag the same way.
        vh.titleIV.setTag(position);
        vh.showPDFIB.setTag(position);

        if ( hci.isExtend() ) {
            vh.detailTextView.setVisibility(View.VISIBLE);
            vh.detailTextView.setPadding(padding, padding, padding, padding);
            vh.detailTextView.setText(hci.getMemo());
        }
        else {
            vh.detailTextView.setVisibility(View.GONE);
            // Padding and text are set in both branches because rows are recycled, and a collapsed
            // row must not keep an earlier row's memo.
            vh.detailTextView.setPadding(padding, padding, padding, padding);
            vh.detailTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return healthCheckList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton showPDFIB;
        ImageView titleIV;
        TextView detailTextView;

        public ViewHolder(View v) {
            super(v);
            titleIV = v.findViewById(R.id.titleIV);
            showPDFIB = v.findViewById(R.id.showPDFIB);

            titleIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    HealthCheckItem hci = healthCheckList.get(index);
                    // The flag lives in the shared item, so the new state survives rebinding and
                    // the helper's list sees it.
                    hci.setExtend(!hci.isExtend());
                    if ( callback != null ) {
                        callback.notifyDataSetChanged();
                    }
                }
            });
            detailTextView = v.findViewById(R.id.detailTextView);
        }
    }

    public interface Callback {
        void notifyDataSetChanged();
    }
}
