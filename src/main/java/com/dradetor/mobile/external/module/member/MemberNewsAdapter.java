/*
 * Shows push news items in a list with one member_push_news_item row per item. Each row's icon and
 * background images are looked up by resource name through CommonFunction, using the context and
 * theme index from MemberManager's config item. The row then shows the message text and a line
 * joining date and time.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

import java.util.ArrayList;

public class MemberNewsAdapter extends ArrayAdapter<PushNewsItem> {
	private final Context context;
	private final ArrayList<PushNewsItem> objects;
	private final LinearLayout.LayoutParams textParam;

	public MemberNewsAdapter( Context context, int textViewResourceId, ArrayList<PushNewsItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;

        Drawable drawableCell = context.getResources().getDrawable(R.mipmap.join0602);
        // The message width starts at the natural width of the join0602 image, with weight 1 to
        // share spare space in a horizontal LinearLayout; built once and shared by every row.
        textParam = new LinearLayout.LayoutParams( drawableCell.getIntrinsicWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// Recycled rows are reused as they are; inflating with a null parent means the XML root's
		// layout parameters are not applied.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate( R.layout.member_push_news_item, null);
		}

		PushNewsItem item = objects.get(position);
		// A null item returns the view untouched, so a recycled row keeps the previous item's
		// content.
		if( item != null ) {
			Context context = MemberManager.getInstance().getConfigItem().getContext();
			int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();

            // 圖像
            int idIcon = (item.getNo() > 0)?CommonFunction.getThemeResId( context, "profile_base_iconIV", "mipmap", themeIndex):CommonFunction.getThemeResId( context, "profile_base_iconIV_barcode", "mipmap", themeIndex);
            // idIcon above is profile_base_iconIV when the item number is positive and
            // profile_base_iconIV_barcode otherwise, both resolved within the current theme.
            ImageView iconIV = (ImageView) convertView.findViewById(R.id.iconIV);
            iconIV.setBackgroundResource(idIcon);

			// 底色
			int idBtm = CommonFunction.getThemeResId( context, "profile_base_btmIV", "mipmap", themeIndex);
			ImageView btmIV = (ImageView)  convertView.findViewById(R.id.btmIV);
			btmIV.setBackgroundResource( idBtm);

			// 訊息文字內容
            TextView newString = (TextView) convertView.findViewById(R.id.newString);
            newString.setLayoutParams( textParam);
            newString.setText( item.getMessage() );

            TextView dateString = (TextView) convertView.findViewById(R.id.dateString);
            // Date and time are joined with a single space, and a null part prints as the text
            // null.
            dateString.setText( String.format("%s %s", item.getDate(), item.getTime()));
		}
		return convertView;
	}
}
