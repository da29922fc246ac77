/*
 * Reads the place from the intent, titles the screen and shows the address. It then sets a marker
 * at the point with its info window open and moves the camera there at zoom 16. The MapView
 * follows the activity through the overridden lifecycle callbacks.
 */
package com.quadalix.cn.location;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quadalix.MyActivity;
import com.quadalix.R;

/**
 * Shows one place on the map: extras "latitude", "longitude" (double) and "addressName".
 */
public class MapActivity extends MyActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Missing coordinates default to 0, which puts the marker at 0, 0. A missing addressName
		// comes back null.
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		String addressName = getIntent().getStringExtra("addressName");

		((TextView) findViewById(R.id.title_text)).setText(R.string.map_title);
		((TextView) findViewById(R.id.address_text)).setText(addressName);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap. The callbacks below
		// forward its resume, pause, state saving and destroy.
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		LatLng latLng = new LatLng(latitude, longitude);
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).title(addressName));
		// Opens the marker's title bubble without waiting for a tap.
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
