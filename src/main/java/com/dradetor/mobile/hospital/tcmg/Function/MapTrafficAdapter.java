/*
 * Feeds a RecyclerView with one image per filename, each row inflated from a single image layout.
 * Binding prefers a file under the app's files directory in a doctor folder and otherwise loads
 * the same filename from the remote storage URL, always at the width given to the constructor.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.List;

public class MapTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    private List<String> mData;
    private int mPicWidth;
    /**
     * Keeps the caller's list itself rather than a copy, so the row count follows that list.
     */
    public MapTrafficAdapter(Context context, List<String> data,int picWidth){
        this.mContext =context;
        this.mData =data;
        this.mPicWidth =picWidth;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context =parent.getContext();
        LayoutInflater inflater =LayoutInflater.from(context);
        View v =inflater.inflate(R.layout.maptrafficitem,parent,false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For filename x.png the local path is <filesDir>/doctor/x.png; if that file is absent,
        // the remote URL ending in /doctor/x.png is used.
        String filename =mData.get(position);

        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder mholder=(ViewHolder) holder;
        String urlPath =mContext.getFilesDir()+ "/doctor/"+filename;
        String cloudPath ="https://hospitalregister.blob.core.windows.net/team/tcmg/doctor/"+filename;

        File f =new File(urlPath);


        if(f.exists()){
            LoadImageHelper.load(f,mPicWidth,0,mholder.trafficInfoIV);
        }else{
            LoadImageHelper.load(cloudPath,mPicWidth,0,mholder.trafficInfoIV);
        }


    }

    @Override
    public int getItemCount() {
        return  mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView trafficInfoIV;
        public ViewHolder(View v){
            super(v);
            // The image view is looked up once per holder and reused on each bind.
            trafficInfoIV =(ImageView)v.findViewById(R.id.trafficInfoIV);
        }
    }

}
