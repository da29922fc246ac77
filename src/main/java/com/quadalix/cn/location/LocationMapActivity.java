/*
 * Sets up the AMap view. Unless the intent passes a nonzero position, it shows the newest
 * last-known fix from the enabled providers and subscribes to updates from each of them. The first
 * update or a map tap goes through onPlace, which stores the place, geocodes it and redraws a
 * single marker; both paths also remove the updates. The MapView is driven from the activity's
 * lifecycle callbacks, and onDestroy also removes the location listener.
 */
package com.quadalix.cn.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.quadalix.MyActivity;
import com.quadalix.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.talbenor.log.TeamToast;

/**
 * Picks the place of a record: the current position from Android's LocationManager (or the one
 * passed in "latitude"/"longitude"), or a point tapped on the map, with its address from the
 * Geocoder. Sending returns 200 with "latitude", "longitude" and "addressName"; back returns
 * nothing.
 */
public class LocationMapActivity extends MyActivity {

	private static final int RESULT_LOCATION = 200;

	private MapView mapView;
	private AMap aMap;
	private TextView addressText;
	private LocationManager locationManager;
	/**
	 * A single object takes clicks, map taps and location callbacks, so removeUpdates(listener)
	 * drops every registration that startLocation made.
	 */
	private MyListener listener = new MyListener();

	/**
	 * Stays false until onPlace runs. While it is false, the send button shows a toast instead of
	 * returning.
	 */
	private boolean hasPlace;
	private double latitude;
	private double longitude;
	private String addressName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		((TextView) findViewById(R.id.title_text)).setText(R.string.location_title);
		addressText = (TextView) findViewById(R.id.address_text);
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(listener);

		double lat = getIntent().getDoubleExtra("latitude", 0);
		double lng = getIntent().getDoubleExtra("longitude", 0);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A coordinate of exactly 0 counts as absent, so both values must be nonzero. A place
		// passed with latitude 0 starts locating instead.
		if (lat != 0 && lng != 0) {
			onPlace(lat, lng);
		} else {
			startLocation();
		}
	}

	private void startLocation() {
		try {
			Location best = null;
			// getProviders(true) lists only enabled providers. The last-known fix with the latest
			// time is shown at once, while each provider is asked for updates with no minimum time
			// or distance.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
			}
			if (best != null) {
				onPlace(best.getLatitude(), best.getLongitude());
			} else {
				addressText.setText(R.string.location_doing);
			}
		} catch (SecurityException e) {
			addressText.setText(R.string.location_failed);
		}
	}

	private void onPlace(double lat, double lng) {
		hasPlace = true;
		latitude = lat;
		longitude = lng;
		addressName = getAddressName(lat, lng);
		addressText.setText(addressName);
		LatLng latLng = new LatLng(lat, lng);
		// Clearing first leaves only the latest marker on the map. The camera zooms to level 16.
		aMap.clear();
		aMap.addMarker(new MarkerOptions().position(latLng).title(addressName));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	/** The Geocoder's address of the point; its coordinates when there is none. */
	private String getAddressName(double lat, double lng) {
		try {
			if (Geocoder.isPresent()) {
				// getFromLocation is synchronous, so onPlace waits for it. It asks for at most one
				// result, in the Chinese locale.
				List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(lat, lng, 1);
				if (list != null && !list.isEmpty()) {
					Address address = list.get(0);
					StringBuilder builder = new StringBuilder();
					// getMaxAddressLineIndex is -1 when there are no lines, so nothing is appended
					// and the coordinate text below is used.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						builder.append(address.getAddressLine(i));
					}
					if (builder.length() > 0) {
						return builder.toString();
					}
				}
			}
		} catch (IOException e) {
		}
		// For example, 31.2304 and 121.4737 give "31.230400, 121.473700". Locale.US keeps the
		// decimal point a dot.
		return String.format(Locale.US, "%.6f, %.6f", lat, lng);
	}

	private void stopLocation() {
		locationManager.removeUpdates(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The MapView is paused before super and resumed after it, mirroring the order in
		// onResume.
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
		stopLocation();
		mapView.onDestroy();
		super.onDestroy();
	}

	private class MyListener implements View.OnClickListener, AMap.OnMapClickListener, LocationListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.complete_text:
				if (!hasPlace) {
					TeamToast.getToast(LocationMapActivity.this).showToast(R.string.location_none);
					break;
				}
				Intent data = new Intent();
				data.putExtra("latitude", latitude);
				data.putExtra("longitude", longitude);
				data.putExtra("addressName", addressName);
				// The caller must check for 200. Back, either the button or the system key, sets
				// no result and so leaves RESULT_CANCELED.
				setResult(RESULT_LOCATION, data);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onMapClick(LatLng latLng) {
			// A tap replaces any fix shown and stops further fixes from moving the marker.
			stopLocation();
			onPlace(latLng.latitude, latLng.longitude);
		}

		@Override
		public void onLocationChanged(Location location) {
			// The first fix is taken; a place tapped on the map stays.
			stopLocation();
			onPlace(location.getLatitude(), location.getLongitude());
		}

		/**
		 * Left empty on purpose: status changes, enabled providers and disabled providers do not
		 * change the place shown.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
