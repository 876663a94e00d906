/*
 * Fills the image page's head title, head info, content title and picture from extras on the
 * hosting activity's intent, not from fragment arguments. Each text view is given text and made
 * visible only when its extra is present. Otherwise it keeps the visibility the layout gives it.
 */
package de.lansatec.elock.emac.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageViewFragment extends Fragment {

	private static final String TAG = ImageViewFragment.class.getName();
	public static final String EXTRA_HEAD_TITLE = TAG + ".EXTRA_HEAD_TITLE";
	public static final String EXTRA_HEAD_INFO = TAG + ".EXTRA_HEAD_INFO";
	public static final String EXTRA_CONTENT_TITLE = TAG + ".EXTRA_CONTENT_TITLE";
	public static final String EXTRA_CONTENT_RESSOURCE_ID = TAG + ".EXTRA_CONTENT_RESSOURCE_ID";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_imageview, container, false);
		// Reads the activity's start intent, so any extras put there also reach this fragment.
		Intent intent = getActivity().getIntent();
		
		TextView headTitleView = (TextView) rootView.findViewById(R.id.textview_head_title);
		String headTitle = intent.getStringExtra(EXTRA_HEAD_TITLE);
		if (headTitle != null) {
			headTitleView.setText(headTitle);
			headTitleView.setVisibility(View.VISIBLE);
		}

		TextView headInfoView = (TextView) rootView.findViewById(R.id.textview_head_info);
		String headInfo = intent.getStringExtra(EXTRA_HEAD_INFO);
		if (headInfo != null) {
			headInfoView.setText(headInfo);
			headInfoView.setVisibility(View.VISIBLE);
		}

		TextView contentTitleView = (TextView) rootView.findViewById(R.id.textview_content_title);
		String contentTitle = intent.getStringExtra(EXTRA_CONTENT_TITLE);
		if (contentTitle != null) {
			contentTitleView.setText(contentTitle);
			contentTitleView.setVisibility(View.VISIBLE);
		}
		
		// The image extra may hold either a drawable id or a drawable name.
		if (intent.hasExtra(EXTRA_CONTENT_RESSOURCE_ID)) {
			// getIntExtra returns the default 0 when the extra was stored as a string, which
			// routes that case to the name lookup below.
			int ressourceId = intent.getIntExtra(EXTRA_CONTENT_RESSOURCE_ID, 0);
			if (ressourceId == 0) {
				// For example, a string extra "icon" resolves to the drawable named icon in this
				// package. getIdentifier returns 0 when no such drawable exists.
				ressourceId = getResources().getIdentifier(
						intent.getStringExtra(EXTRA_CONTENT_RESSOURCE_ID), 
						"drawable", getActivity().getPackageName());
			}
			ImageView contentView = (ImageView) rootView.findViewById(R.id.imageview_content);
			contentView.setImageResource(ressourceId);
		}
		
		return rootView;
	}
}
