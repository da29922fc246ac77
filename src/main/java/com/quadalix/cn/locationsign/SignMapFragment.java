/*
 * Shows a map of sign-in locations taken from the host LocSignActivity, with one marker per record
 * and a polyline joining them in list order. initView builds the view, map, icons and listener,
 * and both onCreate and onCreateView call it. The mView null check means the onCreate call, made
 * with a null container, does the only inflation. onCreateView then flags the view as created and
 * schedules addMarkersToMap through onShowMapData. The lifecycle methods forward to the MapView,
 * and one inner listener hides open info windows and sends list-button taps back to the activity.
 */
package com.quadalix.cn.locationsign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.R;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;

import org.talbenor.logic.DateLogic;

public class SignMapFragment extends Fragment {

    /**
     * Formats each record's sign time into the "HH:mm" marker title.
     */
    private DateLogic mDateLogic;
    /**
     * Cast from getActivity in initView, so hosting this fragment in any other activity throws
     * ClassCastException; it supplies the sign data and receives the list-button tap.
     */
    private LocSignActivity mActivity;

    private MapView mapView;

    private View mView;
    private ViewGroup container;
    private LayoutInflater inflater;

    private AMap aMap;
    private BitmapDescriptor mDescriptor;
    private BitmapDescriptor mStartDescriptor;
    private BitmapDescriptor mEndDescriptor;

    /**
     * Set only in onCreateView, so onShowMapData called earlier schedules nothing.
     */
    private boolean isCreateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView hands over an inflater, and initView needs one here.
        inflater = LayoutInflater.from(getActivity());
        initView();
        // initView must run first because it assigns mapView; the MapView needs the saved state in
        // its own onCreate.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // mView already exists from onCreate, so this call changes nothing and the container kept
        // earlier stays null.
        initView();
        isCreateView = true;
		onShowMapData();
        return mView;
    }

    /**
     * Protected so the host can trigger a redraw; it only works after onCreateView has run.
     */
    protected void onShowMapData(){

        if(isCreateView){
            // Drawing is posted to the view's handler one second later, so it runs on the UI
            // thread after the layout pass.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addMarkersToMap();
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The mView null check makes this idempotent, so the view is not inflated again and the
     * listeners are not registered twice. One listener object fills four roles.
     */
    private void initView(){

        if(mView == null){

            mActivity = (LocSignActivity) getActivity();
            mView = inflater.inflate(R.layout.activity_location_sign_map, container, false);
            mapView = (MapView) mView.findViewById(R.id.map);
            aMap = mapView.getMap();

            mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.track_map_logo);
            mStartDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.track_start_logo);
            mEndDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.track_end_logo);
            mDateLogic = new DateLogic(mActivity);

            SignMapListener listener = new SignMapListener();

            aMap.setOnMarkerClickListener(listener);
            aMap.setInfoWindowAdapter(listener);
            aMap.setOnMapClickListener(listener);
            mView.findViewById(R.id.sign_list_image).setOnClickListener(listener);
        }
    }

    /**
     * Redraws from scratch, because clear drops earlier markers and the polyline; the loop then
     * walks a copy of the id list.
     */
    protected void addMarkersToMap() {

        aMap.clear();
        ArrayList<Integer> mTrackList = new ArrayList<>(mActivity.getSignData().getLocSignList());

        if(mTrackList.size() > 0) {

            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
            PolylineOptions mOptions = new PolylineOptions().width(3).color(0xFFB7CDD2);
            LatLng mLatLng = null;

            for (int i = 0; i < mTrackList.size(); i++) {

                int signLogId = mTrackList.get(i);
                LocSignItem item = mActivity.getSignData().getLocSignMap(signLogId);

                mLatLng = new LatLng(item.getSignLatitude(), item.getSignLongitude());

                // The title multiplies the seconds value by 1000L so the product is a long;
                // 1,700,000,000 s times 1000 would overflow int. The last index gets the start
                // icon, index 0 the end icon and the rest the plain icon. With three records: 0
                // end, 1 plain, 2 start. With one record the last-index test wins, so it shows
                // start.
                aMap.addMarker(new MarkerOptions().position(mLatLng)
                        .title(mDateLogic.getDate(item.getSignTime() * 1000L, "HH:mm"))
                        .snippet(item.getSignAddress())
                        .icon(i == mTrackList.size() - 1 ? mStartDescriptor : i == 0 ? mEndDescriptor : mDescriptor));

                mBuilder.include(mLatLng);
                mOptions.add(mLatLng);
            }

            aMap.addPolyline(mOptions);

            // Bounds need two or more distinct points; padding is 5 pixels.
            if (mTrackList.size() > 1) {
                LatLngBounds bounds = mBuilder.build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
            } else {
                // mLatLng is always set here because the list was non-empty; a single point is
                // centred at zoom 16.1.
                if (mLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16.1f));
                }
            }

        }else {
            // No records: the camera goes to a fixed coordinate at zoom 1, a far-out view.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.904030, 116.407525), 1));
        }
    }

    class SignMapListener implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
            AMap.OnMapClickListener, View.OnClickListener{

        /**
         * Returning true consumes the tap that closes an open window; false lets the map apply its
         * default marker handling.
         */
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                return true;
            }
            return false;
        }

        /**
         * Null from both adapter methods makes the map draw its default window with title and
         * snippet.
         */
        public View getInfoWindow(Marker marker) {
            return null;
        }

        public View getInfoContents(Marker marker) {
            return null;
        }

        public void onMapClick(LatLng latLng) {

        }

        @Override
        public void onClick(View v) {

            // Only the list image is wired to this listener; it asks the activity to switch back
            // to its data view.
            switch (v.getId()){
                case R.id.sign_list_image:
                    mActivity.onGotData();
                    break;
            }
        }
    }
}
