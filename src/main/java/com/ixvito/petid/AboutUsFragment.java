/*
 * Inflates the about screen and puts the versionName from the package manager's info for the app's
 * own package into its version text.
 */
package com.ixvito.petid;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About the app, with its version name.
 */
public class AboutUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.aboutus, container, false);
		try {
			String version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			((TextView) rootView.findViewById(R.id.textViewVersion)).setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version text stays as the layout set it and the view is
			// still returned.
			e.printStackTrace();
		}
		return rootView;
	}
}
