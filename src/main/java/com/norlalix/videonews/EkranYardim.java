/*
 * Help fragment whose view is a pager fed by an AdaptorYardim, which is built fresh each time the
 * view is created.
 */
package com.norlalix.videonews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlalix.videonews.siniflar.AdaptorYardim;

/**
 * Help screen: pages through the help images of AdaptorYardim.
 */
public class EkranYardim extends Fragment {

	public EkranYardim() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_yardim, container, false);
		ViewPager pagerYardim = (ViewPager) rootView.findViewById(R.id.pagerYardim);
		// The adapter is given the hosting activity, which is attached whenever onCreateView runs.
		pagerYardim.setAdapter(new AdaptorYardim(getActivity()));
		return rootView;
	}
}
