/*
 * Feeds the day view's ListView. Row 0 is a chart header and row 1 is a title row with the record
 * count and a map button. Each later row shows one sign record from the activity's sign data, at
 * index position minus 2. Chart values come from the owning SignDataFragment, which also plays
 * audio and stops the player before any navigation. Rows are tagged with their picture and audio
 * URLs, so image and download callbacks that only know a URL can find the matching views again
 * with listView.findViewWithTag.
 */
package com.quadalix.cn.locationsign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.ImageUrlItem;
import com.quadalix.view.CustomChartView2;

import java.util.ArrayList;

import org.talbenor.logic.DateLogic;

public class SignDataAdapter extends BaseAdapter {

	private SignDataFragment mSignData;
	/**
	 * Host activity, cast from the fragment's activity; it supplies the sign records and the
	 * selected year, month and day.
	 */
	private LocSignActivity mLocSign;
	/**
	 * The list this adapter fills; async callbacks search it by tag to reach rows that may have
	 * been recycled since the request began.
	 */
	private ListView listView;
	/**
	 * Shared by every title row and every thumbnail load, unlike the SignItemListener created for
	 * each record row.
	 */
	private SignDataListener listener;
	private DateLogic mDateLogic;

	public SignDataAdapter(SignDataFragment mSignData, ListView listView) {
		this.mSignData = mSignData;
		// Precondition: the fragment must already be attached when the adapter is built, since
		// every later lookup goes through this activity.
		this.mLocSign = (LocSignActivity) mSignData.getActivity();
		this.listView = listView;
		this.mDateLogic = new DateLogic(mLocSign);
		this.listener = new SignDataListener();
	}

	@Override
	public int getCount() {
		// Two fixed rows come before the records: with 3 records the list has 5 rows, and
		// positions 2 to 4 map to records 0 to 2.
		return mLocSign.getSignData().getLocSignListSize() + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives type 0 (chart), position 1 gives type 1 (title) and every later
		// position gives type 2 (record); the initial 1 is always overwritten.
		int type = 1;

		if(position == 0){
			type = 0;
		}else if(position == 1){
			type = 1;
		}else{
			type = 2;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three types above, so the ListView only hands back a recycled view inflated
		// from the same layout, which keeps the ViewHolder cast and its filled fields valid.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh view is inflated and searched for children; a holder fills just the fields
		// of its own layout and the rest stay null.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
				case 0:
					convertView = View.inflate(mLocSign, R.layout.list_sign_target_item, null);
					holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
					holder.chartView = (CustomChartView2) convertView.findViewById(R.id.chartView);
					break;
				case 1:
					convertView = View.inflate(mLocSign, R.layout.list_sign_day_title_item, null);
					holder.sign_size_text = (TextView) convertView.findViewById(R.id.sign_size_text);
					holder.sign_map_image = (ImageView) convertView.findViewById(R.id.sign_map_image);
					break;
				default:
					convertView = View.inflate(mLocSign, R.layout.list_sign_data_item, null);
					holder.sign_time = (TextView) convertView.findViewById(R.id.sign_time);
					holder.sign_line = (ImageView) convertView.findViewById(R.id.sign_line);
					holder.sign_location = (TextView) convertView.findViewById(R.id.sign_location);
					holder.sign_pic = (ImageView) convertView.findViewById(R.id.sign_pic);
					holder.sign_pic_more_flag = (ImageView) convertView.findViewById(R.id.sign_pic_more_flag);
					holder.sign_audio_layout = (FrameLayout) convertView.findViewById(R.id.sign_audio_layout);
					holder.sign_audio_image = (ImageView) convertView.findViewById(R.id.sign_audio_image);
					holder.sign_audio_time = (TextView) convertView.findViewById(R.id.sign_audio_time);
					holder.sign_audio_loading_probar = (ProgressBar) convertView.findViewById(R.id.sign_audio_loading_probar);
					break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled views alike, so every shown value is set here rather
		// than at inflation.
		switch (getItemViewType(position)) {
			case 0:
				holder.date_text.setText(mLocSign.getShowYear()+"年"+mLocSign.getShowMonth()+"月"+mLocSign.getShowDay()+"日");
				// These are the fragment's current hourly counts, which it rebuilds before
				// notifying this adapter.
				holder.chartView.initData(mSignData.getxValues(), mSignData.getxText());
				break;
			case 1:
				holder.sign_size_text.setText(mLocSign.getString(R.string.sign_date_num_text, mLocSign.getSignData().getLocSignListSize()));
				holder.sign_map_image.setOnClickListener(listener);
				break;
			default:
				// Subtract the two header rows to get the record index.
				onShowDataItem(holder,position-2);
				break;
		}
	return convertView;
	}

	private void onShowDataItem(ViewHolder holder,int position){
		// Records are found in two steps: the ordered list gives a sign log id, and the map turns
		// that id into the item.
		int sign_log_id = mLocSign.getSignData().getLocSignListItem(position);
		LocSignItem item = mLocSign.getSignData().getLocSignMap(sign_log_id);
		// A new listener for each bind captures this record, so clicks on a recycled row act on
		// the record it shows now.
		SignItemListener listener = new SignItemListener(position);

		// Sign time is stored in seconds, and the long literal keeps the millisecond product in
		// long arithmetic, for example 1,700,000,000 s becomes 1,700,000,000,000 ms.
		holder.sign_time.setText(mDateLogic.getHour_Minute(item.getSignTime()*1000l));

		// The last record hides its connector line; other rows must set VISIBLE explicitly,
		// because a recycled row may have been the last one before.
		if(position == mLocSign.getSignData().getLocSignListSize()-1){
			holder.sign_line.setVisibility(View.INVISIBLE);
		}else{
			holder.sign_line.setVisibility(View.VISIBLE);
		}

		holder.sign_location.setText(item.getSignAddress());
		showPic(item, holder.sign_pic, holder.sign_pic_more_flag);
		String audioUrl = item.getSignAudioUrl();
		// The tags embed the audio URL, so download callbacks that receive only the URL can find
		// this row's progress bar and duration text.
		holder.sign_audio_image.setTag("audio" + audioUrl + position);
		showAudio(item, holder.sign_audio_layout, holder.sign_audio_image, holder.sign_audio_time);
		holder.sign_audio_loading_probar.setTag("audioPro_" + audioUrl);
		holder.sign_audio_time.setTag("audioTime_" + audioUrl);

		holder.sign_pic.setOnClickListener(listener);
		holder.sign_audio_layout.setOnClickListener(listener);
		holder.sign_location.setOnClickListener(listener);
	}

	private void showAudio(LocSignItem signData,FrameLayout sign_audio_layout,ImageView sign_audio_image,TextView sign_audio_time){
		String audioUrl = signData.getSignAudioUrl();
		int time = signData.getSignAudioTime();

		// Audio shows only with a non-empty URL and a duration of at least 1; INVISIBLE rather
		// than GONE keeps the row's layout space.
		if(TextUtils.isEmpty(audioUrl) || time < 1){
			sign_audio_layout.setVisibility(View.INVISIBLE);
			sign_audio_time.setText("");
		}else{
			sign_audio_layout.setVisibility(View.VISIBLE);
			sign_audio_time.setText(mLocSign.getString(R.string.locsign_audio_time, time));
		}
	}

	/**
	 * Shows the first picture's small version as the thumbnail, plus a marker when there are more;
	 * with no pictures it shows a no-picture image.
	 */
	private void showPic(LocSignItem signData,ImageView sign_pic,ImageView sign_pic_more_flag){
		ArrayList<ImageUrlItem> list = signData.getSignPicList();

		if(list.size() > 0){
			// Reset to the default first, so a recycled row does not show the previous record's
			// picture while the new one loads.
			sign_pic.setImageResource(R.drawable.locsign_item_data_pic_default);
			this.displayImage(sign_pic, list.get(0).getSmall_pic_url());

			if(list.size() > 1){
				sign_pic_more_flag.setVisibility(View.VISIBLE);
			}else{
				sign_pic_more_flag.setVisibility(View.GONE);
			}
		}else{
			// Clearing the tag keeps a recycled row that has no picture from matching when
			// onLoadingComplete searches the list by a URL tag.
			sign_pic.setTag("");
			sign_pic.setImageResource(R.drawable.locsign_item_data_no_pic);
			sign_pic_more_flag.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests a preview-sized load keyed and tagged by the URL; the shared listener receives the
	 * result.
	 */
	private void displayImage(ImageView picImg,String url){
		DisplayImageData data = new DisplayImageData.Builder().
				setKey(url).
				setPictureType(DisplayImageData.PictureType.PREVIEW).
				setTag(url).
				setUri(new String[]{url}).
				build();

		// RGB_565 takes 2 bytes per pixel instead of 4. The default picture stands in while
		// loading, on failure and for an empty URI, and results are cached on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.locsign_item_data_pic_default)
				.showImageForEmptyUri(R.drawable.locsign_item_data_pic_default)
				.showStubImage(R.drawable.locsign_item_data_pic_default)
				.cacheOnDisc(true)
				.build();

		ImageLoader.getInstance().displayImage(data,picImg,options,listener);
	}

	/**
	 * The guard is repeated here because downLoadComplete also calls this; playback needs both a
	 * URL and a positive duration.
	 */
	private void playAudio(int audioTime,String audioUrl,int position){
		if(!TextUtils.isEmpty(audioUrl) && audioTime > 0){
			mSignData.startPlayAudio(audioUrl, position);
		}
	}

	/**
	 * One holder class serves all three layouts; only the fields of the inflated layout are set.
	 */
	private class ViewHolder {
		private TextView sign_time,sign_location,date_text,sign_size_text,sign_audio_time;
		private ImageView sign_pic,sign_pic_more_flag,sign_audio_image,sign_line,sign_map_image;
		private FrameLayout sign_audio_layout;
		private CustomChartView2 chartView;
		private ProgressBar sign_audio_loading_probar;
	}

	class SignDataListener implements View.OnClickListener,ImageLoadingListener{

		@Override
		public void onClick(View id) {
			// Only the title row's map button is handled; the player is stopped before control
			// passes to the activity.
			switch (id.getId()) {
				case R.id.sign_map_image:
					mSignData.stopPlayer();
					mLocSign.onGotMap();
					break;
			}
		}

		@Override
		public void onLoadingStarted(String s) {

		}

		@Override
		public void onLoadingFailed(String s) {

		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The tag delivered is the URL set in displayImage; if no view in the list carries it
			// any more, the bitmap is dropped.
			ImageView jsonImg = (ImageView)listView.findViewWithTag(tag);
			if(jsonImg != null){
				jsonImg.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int type) {
			// A bitmap already in hand is shown directly; otherwise type is used as a drawable
			// resource id.
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(type);
			}
		}

		@Override
		public void onProgressUpdate(String s, int i, int i2) {

		}
	}

	/**
	 * Handles clicks on one record row and, for the audio view, the download result for that
	 * record's file.
	 */
	class SignItemListener implements View.OnClickListener,LocSignDownFileLoader.DownLoadCallBack {

		private int position;
		private LocSignItem item;

		public SignItemListener(int position){
			this.position = position;
			// The record is resolved once here, so later clicks use the record that sat at this
			// index when the row was bound.
			int sign_log_id = mLocSign.getSignData().getLocSignListItem(position);
			this.item = mLocSign.getSignData().getLocSignMap(sign_log_id);
		}

		@Override
		public void onClick(View id) {
			switch (id.getId()) {
				case R.id.sign_location:
					mSignData.stopPlayer();
					Intent intent=new Intent(mLocSign, MapActivity.class);
					intent.putExtra("latitude", item.getSignLatitude());
					intent.putExtra("longitude", item.getSignLongitude());
					intent.putExtra("addressName", item.getSignAddress());
					mLocSign.startActivity(intent);
					break;
				case R.id.sign_pic:
					mSignData.stopPlayer();
					// Without pictures the click only stops the player; otherwise the gallery
					// opens at the first image of the record's full list.
					if(item.getSignPicListSize() > 0){
						Intent picIntent = new Intent(mLocSign, ShowBigGalleryActivity.class);
						PicData data = new PicData();
						data.setImageUrls(item.getSignPicList());
						data.setIndex(0);
						Bundle mBundle = new Bundle();
						mBundle.putParcelable("picData", data);
						picIntent.putExtras(mBundle);
						mLocSign.startActivity(picIntent);
					}
					break;
				case R.id.sign_audio_layout:
					String audioUrl = item.getSignAudioUrl();
					if(!TextUtils.isEmpty(audioUrl.trim())){
						// download the audio first if it is not cached yet, otherwise play it directly
						if(!LocSignDownFileLoader.getInstance().isFileExits(audioUrl)){
							// Starts the download with this listener and the row index, then shows
							// the spinner and hides the duration until downLoadComplete or
							// downLoadFailed reverses it.
							LocSignDownFileLoader.getInstance().execute(audioUrl,this,position);
							ProgressBar proBar = (ProgressBar)listView.findViewWithTag("audioPro_" + audioUrl);
							if(proBar != null){
								proBar.setVisibility(View.VISIBLE);
							}
							TextView timeTv = (TextView)listView.findViewWithTag("audioTime_" + audioUrl);
							if(timeTv != null){
								timeTv.setVisibility(View.GONE);
							}
						}else{
							playAudio(item.getSignAudioTime(), audioUrl, position);
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void downLoadComplete(final int position, final String url) {
			// Position -1 skips playback, but the spinner and duration views are still restored
			// below.
			if(position != -1){
				// The record is looked up again by index at completion time to read its duration.
				int sign_log_id = mLocSign.getSignData().getLocSignListItem(position);
				LocSignItem data = mLocSign.getSignData().getLocSignMap(sign_log_id);
				if(!TextUtils.isEmpty(url.trim())){
					playAudio(data.getSignAudioTime(), url,  position);
				}
			}

			// View changes are posted to the list so they run on the UI thread, whichever thread
			// delivers the callback.
			listView.post(new Runnable() {
				@Override
				public void run() {
					ProgressBar proBar = (ProgressBar)listView.findViewWithTag("audioPro_" + url);
					if(proBar != null){
						proBar.setVisibility(View.GONE);
					}
					TextView timeTv = (TextView)listView.findViewWithTag("audioTime_" + url);
					if(timeTv != null){
						timeTv.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@Override
		public void downLoadFailed(final String url) {
			// Failure only hides the spinner and restores the duration text; nothing is played.
			listView.post(new Runnable() {
				@Override
				public void run() {
					ProgressBar proBar = (ProgressBar)listView.findViewWithTag("audioPro_" + url);
					if(proBar != null){
						proBar.setVisibility(View.GONE);
					}
					TextView timeTv = (TextView)listView.findViewWithTag("audioTime_" + url);
					if(timeTv != null){
						timeTv.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

}
