/*
 * Stand-in for Google Maps' MapFragment (Google Play services are not served by the registry).
 * Its view is a plain area that shows; a tap on it goes to the map, and the map is loaded once
 * the view is laid out. getMap() gives the fragment's one GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private static final int MAP_COLOUR = Color.rgb(0xcf, 0xe3, 0xc4);

	private final GoogleMap map = new GoogleMap();

	/**
	 * Always gives the same map, even before onCreateView; Google Maps' getMap can give null when
	 * the map is not ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext()) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				map.onViewLaidOut();
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					map.onTap(event.getX(), event.getY(), getWidth(), getHeight());
				}
				return true;
			}
		};
		view.setBackgroundColor(MAP_COLOUR);
		return view;
	}
}
