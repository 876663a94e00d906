/*
 * Builds the result view from the hosting activity's intent. EXTRA_RESULT true inflates the ok
 * layout, and false or a missing extra inflates the no-access layout. Both layouts get EXTRA_INFO
 * written into their textview_name view.
 */
package de.lansatec.elock.emac.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ResultViewFragment extends Fragment {

	private static final String TAG = ResultViewFragment.class.getName();

	public static final String EXTRA_RESULT = TAG + ".EXTRA_RESULT";
	public static final String EXTRA_INFO = TAG + ".EXTRA_INFO";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		boolean result = getActivity().getIntent().getBooleanExtra(EXTRA_RESULT, false);
		if (result) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.fragment_resultview_ok, container, false);
			TextView nameview = (TextView)view.findViewById(R.id.textview_name);
			nameview.setText(getActivity().getIntent().getStringExtra(EXTRA_INFO));
		} else {
			view = inflater.inflate(R.layout.fragment_resultview_noaccess, container, false);
			TextView textView = (TextView)view.findViewById(R.id.textview_name);
			textView.setText(getActivity().getIntent().getStringExtra(EXTRA_INFO));
		}

		return view;
	}

}
