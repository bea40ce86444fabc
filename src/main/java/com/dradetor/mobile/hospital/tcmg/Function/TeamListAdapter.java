/*
 * Binds TeamItem records to doctor rows that show a photo, title, name button and memo panel,
 * sized from bundled drawables measured once in the constructor. When an item can be booked,
 * tapping its name reaches the Callback's booking. Two tagged image buttons switch the memo
 * between education and speciality text. They do this by changing the item's P1 and P2 flags and
 * asking the Callback to refresh, which rebuilds the memo in the next getView. The context passed
 * in must implement Callback.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.FMViewSizeHelper;
import com.dradetor.mobile.library.common.LoadImageHelper;
import com.dradetor.mobile.library.data.TeamItem;

import java.io.File;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItem> {

    private Context context;
    private Callback callback;
    private int width;
    private int height;
    private int memoWidth;
    private int titleWidth;
    private Drawable placeholderDrawable;
    private ArrayList<TeamItem> objects;

    /**
     * The hosting activity implements this: refresh must re-bind the list after flags change, and
     * booking receives the tapped item.
     */
    public interface Callback {
        void refresh();
        void booking(TeamItem data);
    }

    public TeamListAdapter(Context outer_context, int textViewResourceId, ArrayList<TeamItem> objects) {
        super(outer_context, textViewResourceId, objects);
        this.context = outer_context;
        // The cast throws ClassCastException when the context does not implement Callback.
        this.callback = (Callback)outer_context;

        BitmapDrawable lived00Drawable = (BitmapDrawable)outer_context.getResources().getDrawable(R.mipmap.lived00);
        BitmapDrawable team01Drawable = (BitmapDrawable)outer_context.getResources().getDrawable(R.mipmap.team01);
        BitmapDrawable team0201Drawable = (BitmapDrawable)outer_context.getResources().getDrawable(R.mipmap.team0201);
        BitmapDrawable team0301Drawable = (BitmapDrawable)outer_context.getResources().getDrawable(R.mipmap.team0301);

        // The photo width is the lived00 width, and the height is the stacked heights of the three
        // team images, e.g. 40 + 30 + 30 gives 100 pixels.
        width = lived00Drawable.getIntrinsicWidth() ;
        // The memo spans the photo plus the team01 width plus a 3 dp gap converted to pixels.
        memoWidth = lived00Drawable.getIntrinsicWidth() + team01Drawable.getIntrinsicWidth();
        memoWidth += (int) FMViewSizeHelper.convertDpToPixel(3, outer_context);
        this.objects = objects;

        titleWidth = team0201Drawable.getIntrinsicWidth();

        height = team01Drawable.getIntrinsicHeight()
                + team0201Drawable.getIntrinsicHeight()
                + team0301Drawable.getIntrinsicHeight();


        // The placeholder is lived00 stretched to the combined bitmap height of the three images,
        // so it fills the same box the photo loads into.
        int placeholderWidth = lived00Drawable.getBitmap().getWidth();
        int placeholderHeight = team01Drawable.getBitmap().getHeight()
                + team0201Drawable.getBitmap().getHeight()
                + team0301Drawable.getBitmap().getHeight();

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(lived00Drawable.getBitmap(), placeholderWidth, placeholderHeight, true);
        placeholderDrawable = new BitmapDrawable(outer_context.getResources(), resizedBitmap);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Rows are recycled, so every field below is set on each bind, including clearing the
        // click listener and hiding the memo.
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.teamitem, null);
        }

        TeamItem docItem = this.objects.get(position);

        if (docItem != null) {
            ImageView imageView = (ImageView)convertView.findViewById(R.id.picture);
            // A photo saved under the app's files directory as doctor/<pictureID>.jpg is used
            // first; the remote copy is loaded only when that file is absent.
            String file = context.getFilesDir() + "/doctor/" + docItem.getPictureID() + ".jpg";
            String path = "https://storage.example/team/clinic/doctor/" + docItem.getPictureID() + ".jpg";
            File f=new File(file);
            if (f.exists()) {
                LoadImageHelper.load(f, width, height, imageView, placeholderDrawable);
            }
            else {
                LoadImageHelper.load(path, width, height, imageView, placeholderDrawable);
            }

            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(docItem.getTitle());
            title.setMaxWidth(titleWidth);

            TextView name = (TextView)convertView.findViewById(R.id.name);
            name.setText(docItem.getName());
            // The listener reads the item from the tag instead of capturing it, so a recycled row
            // books whichever item it currently shows.
            name.setTag(docItem);
            if (docItem.canBooking()) {
                name.setBackgroundResource(R.drawable.team0200);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.booking((TeamItem)view.getTag());
                    }
                });
            }
            else {
                name.setBackgroundResource(R.mipmap.team05);
                // Removing the listener stops a recycled row that once showed a bookable doctor
                // from still starting a booking.
                name.setOnClickListener(null);
            }

            TextView memo = (TextView)convertView.findViewById(R.id.memo);
            memo.setWidth(memoWidth);
            memo.setVisibility(View.GONE);
            memo.setText("");

            if (docItem.isP1()) {
                // Each "#" becomes a line break and any literal "null" text is removed, e.g.
                // "A#null" becomes "A" followed by a newline. An empty result leaves the memo
                // hidden.
                String str = docItem.getEducational().replaceAll("#","\n").replaceAll("null","");
                if (str.length() > 0) {
                    memo.setText(str);
                    memo.setVisibility(View.VISIBLE);
                }
            }

            // This is checked after P1, so speciality text would win if both flags were set; the
            // toggles below keep at most one of them true.
            if (docItem.isP2()) {
                String str = docItem.getSpeciality().replaceAll("#","\n").replaceAll("null","");
                if (str.length() > 0) {
                    memo.setText(str);
                    memo.setVisibility(View.VISIBLE);
                }
            }

            if (!docItem.isP1() && !docItem.isP2() && !docItem.isP3()) {
                memo.setVisibility(View.GONE);
            }

            // The teamitem layout must contain image buttons tagged "331" and "332", whose
            // selected state mirrors P1 and P2.
            for (int tag = 331;tag <= 332;tag ++) {
                ImageButton btn = (ImageButton)convertView.findViewWithTag(String.valueOf(tag));
                if (tag == 331) {
                    btn.setSelected(docItem.isP1());
                }
                if (tag == 332) {
                    btn.setSelected(docItem.isP2());
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = Integer.parseInt(view.getTag().toString());
                        TeamItem item = objects.get(position);
                        // Tapping the active button clears all three flags, and tapping the other
                        // button sets only its own flag. For example, pressing 332 while P1 is
                        // true leaves only P2 true, and refresh then re-binds the rows.
                        if (tag == 331) {
                            if (item.isP1()) {
                                item.setP1(false);
                                item.setP2(false);
                                item.setP3(false);
                            }
                            else {
                                item.setP1(true);
                                item.setP2(false);
                                item.setP3(false);
                            }
                        }
                        else if (tag == 332) {
                            if (item.isP2()) {
                                item.setP1(false);
                                item.setP2(false);
                                item.setP3(false);
                            }
                            else {
                                item.setP1(false);
                                item.setP2(true);
                                item.setP3(false);
                            }
                        }
                        callback.refresh();
                    }
                });
            }
        }

        return convertView;
    }
    /**
     * Replaces the callback by casting the given context, which throws the same ClassCastException
     * as the constructor when the context is not a Callback.
     */
    public void setCallback(Context context) {
        this.callback = (Callback)context;
    }
}
