/*
 * Builds slide-menu rows from two parallel lists of maps matched by position: items gives each
 * row's "name", and icons gives its "photo" resource. A row named FEEDBACK gets its own layout,
 * with a trailing icon, no photo, no divider and white text. The row whose index equals the
 * "list_position" preference, which defaults to "0", is drawn as selected, with black text and a
 * hover icon.
 */
package com.app.voixme.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.utils.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class SlideMenuAdapter extends BaseAdapter {

	Activity activity;

	ArrayList items, icons;

	LayoutInflater inflater;
	
	private PrefStore prefs;

	public SlideMenuAdapter(Activity ctx, ArrayList arrayList,
			ArrayList photoList) {
		this.activity = ctx;
		this.items = arrayList;
		this.icons = photoList;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prefs = new PrefStore(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, and convertView is not reused.
		View v = inflater.inflate(R.layout.slide_list_item, null);

		MenuItemHolder holder = new MenuItemHolder(this);
		holder.menuLayout = (LinearLayout) v.findViewById(R.id.ll_menu);
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.photo = (ImageView) v.findViewById(R.id.photo);
		holder.divider = v.findViewById(R.id.vieww);
		
		// Only rows not named FEEDBACK read icons, so icons needs an entry at each such position.
		if(!(((HashMap) items.get(position)).get("name")).equals("FEEDBACK"))
		{
			holder.name.setText((CharSequence) ((HashMap) items.get(position)).get("name"));
			holder.photo.setImageResource((Integer) ((HashMap) icons.get(position)).get("photo"));
			holder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Row 3 hides its divider.
			if( position == 3)
				holder.divider.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.name.setText((CharSequence) ((HashMap) items.get(position)).get("name"));
			Drawable drawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.feedback_icon);
			holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			holder.photo.setVisibility(View.GONE);
			holder.menuLayout.setBackgroundResource(R.drawable.selkeypad_feedback);
			if(((HashMap) items.get(position)).get("name").equals("FEEDBACK"))
			holder.name.setTextColor(Color.WHITE);
			
			holder.divider.setVisibility(View.GONE);
			holder.divider.setPadding(10, 10, 10, 10);
		}
		

		// The position is compared as a string, so a stored "2" selects row 2. Position 0 gets the
		// recent icon, 1 numpad, 2 contacts, and any other index settings. If the FEEDBACK row is
		// the selected one, its white text becomes black.
		if ((String.valueOf(position)).equalsIgnoreCase(prefs.getString(
				"list_position", "0"))) {
			System.out.println("adaper pos==" +String.valueOf(position)+"item pos==" +prefs.getString("list_position", "0"));
			holder.name.setTextColor(Color.parseColor("#000000"));
			if( position == 0 )
				holder.photo.setImageResource(R.drawable.recent_hover);
			else if( position == 1 )
				holder.photo.setImageResource(R.drawable.numpad_hover);
			else if( position == 2 )
				holder.photo.setImageResource(R.drawable.contacts_hover);
			else
				holder.photo.setImageResource(R.drawable.settings_hover);
		}

		return v;

	}

}
