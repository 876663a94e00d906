/*
 * Shows each string of the given array as one row of the drawer_list layout, putting the string
 * into that row's navList TextView.
 */
package de.lansatec.elock.emac.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AdapterClass extends ArrayAdapter<String> {

	Context context;
	private String TextValue[];

	public AdapterClass(Context context, String[] Textvalue) {

		super(context, R.layout.drawer_list, Textvalue);

		this.context = context;

		this.TextValue = Textvalue;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is never reused.
		View rowView = layoutInflater.inflate(R.layout.drawer_list, parent,
				false);

		// The TextView is looked up in every freshly inflated row, and position indexes straight
		// into the array the adapter was built with.
		TextView textView1 = (TextView) rowView.findViewById(R.id.navList);

		textView1.setText(TextValue[position]);

		return rowView;

	}

}
