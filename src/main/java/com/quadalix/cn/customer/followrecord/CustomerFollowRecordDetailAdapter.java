/*
 * Binds customer progress records to a list, resolving each row through
 * logic.getShowProId(position) and then the data manager. Each row shows the submitter's avatar
 * and name with fallbacks, either an audio clip or text that collapses past five lines, an
 * optional location, a time, and one picture or a grid of up to nine. State shared across rows:
 * shrinkFlag (expanded or collapsed, keyed by record id), textWidth (learned once from
 * MyTextView), and per-record caches of line count and time string written back into the data.
 * Audio that is not on disk is downloaded with the row position as a string tag. downLoadComplete
 * turns that tag back into a record and plays the clip.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.MyTextView;

import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

class CustomerFollowRecordDetailAdapter extends BaseAdapter implements MyTextView.CalculateLineCountCallBack, LocSignDownFileLoader.DownLoadCallBack {

	private CustomerFollowRecordDetail detail;
	private CustomerFollowRecordDetailLogic logic;
	private CustomListView listView;
	private LinkedHashMap<Integer, Boolean> shrinkFlag;
	private TeamApplication ta;
	private AudioMedia mAudioMedia;
	private DateLogic mDateLogic;
	private int textWidth;

	/**
	 * The single-picture width is fixed at 150 dp converted to pixels. AudioMedia is bound to the
	 * list view so it can reach the rows' audio views.
	 */
	public CustomerFollowRecordDetailAdapter(CustomerFollowRecordDetail detail, CustomerFollowRecordDetailLogic logic, CustomListView listView) {

		this.detail = detail;
		this.logic = logic;
		this.listView = listView;
		ta = (TeamApplication) detail.getApplication();
		shrinkFlag = new LinkedHashMap<>();
		mDateLogic = new DateLogic(detail);
		mAudioMedia = new AudioMedia(detail, listView, null, null);
		onePicWidth = new PictureLogic().dip2px(ta, 150.0F);
	}

	/**
	 * Releases audio playback. Called from the activity's back key, its back image and its
	 * onDestroy.
	 */
	public void onDestroy(){
		mAudioMedia.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}

	/**
	 * audioUrl must be non-null because trim is called on it. An uncached file is downloaded and
	 * played later through downLoadComplete. A cached file plays at once, but only when the stored
	 * length is positive.
	 */
	private void startPlayAudio(CustomerProgressData proData, int position) {
		String audioUrl = proData.getProAudioPath();

		if (!TextUtils.isEmpty(audioUrl.trim())) {
			if (!LocSignDownFileLoader.getInstance().isFileExits(audioUrl)) {
				LocSignDownFileLoader.getInstance().execute(audioUrl, this, position+"");
			} else {
				if(proData.getProAudioTimeLen() > 0){
					mAudioMedia.startPlayer(audioUrl, position+"");
				}
			}
		}
	}

	protected void stopPlayer() {
		mAudioMedia.stopPlayer();
	}

	/**
	 * An unseen id is first stored as false (collapsed), so the get below never unboxes null.
	 * Keying by record id keeps the state with the record even when the row view is reused.
	 */
	private boolean getShrinkFlag(int reportId){
		if(!shrinkFlag.containsKey(reportId)){
			putShrinkFlag(reportId, false);
		}
		return shrinkFlag.get(reportId);
	}
	
	private void putShrinkFlag(int reportId, boolean isShrink){
		shrinkFlag.put(reportId, isShrink);
	}

	/**
	 * position is the string tag given to execute. The record is looked up again by that index, so
	 * it resolves to whatever record now sits there. A bad number or any other exception is
	 * swallowed and nothing plays.
	 */
	@Override
	public void downLoadComplete(String position, String url) {
		if (position != null) {
			try {
				int pos = Integer.valueOf(position);
				int proId = logic.getShowProId(pos);
				CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
				if (!TextUtils.isEmpty(url) && proData.getProAudioTimeLen() > 0) {
					mAudioMedia.startPlayer(url, position);
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void downLoadFailed(String url) {

	}

	/**
	 * Width in pixels for the single-picture case, passed to displayImage as the show width. Grid
	 * cells pass 0.
	 */
	private final int onePicWidth;

	@Override
	public void onLineCountCallBack(int textWidth) {
		if (this.textWidth <= 0) {
			this.textWidth = textWidth;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The row count comes entirely from the logic's current display list.
		return logic.getShowProListSize();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; rows are resolved through the logic by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The holder pattern reuses inflated rows. The line-count callback is attached only once,
		// when the row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(detail,R.layout.list_item_ctm_followrecord, null);
			holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			holder.user_name_text = (TextView) convertView.findViewById(R.id.user_name_text);
			holder.content_text = (MyTextView)convertView.findViewById(R.id.content_text);
			holder.content_shrink = (TextView) convertView.findViewById(R.id.content_shrink);
			holder.audio_layout = (LinearLayout) convertView.findViewById(R.id.audio_layout);
			holder.audio_image = (ImageView) convertView.findViewById(R.id.audio_image);
			holder.audio_time_text = (TextView) convertView.findViewById(R.id.audio_time_text);
			holder.location_text = (TextView) convertView.findViewById(R.id.location_text);
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.one_pic_image = (ImageView) convertView.findViewById(R.id.one_pic_image);
			holder.pic_include = convertView.findViewById(R.id.pic_include);
			holder.content_text.setCalculateLineCountCallBack(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is created on every bind so it captures this row's current position and
		// view.
		ItemListener listener = new ItemListener(position, convertView);
		int log_Id = logic.getShowProId(position);
		CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(log_Id);
		int userId = proData.getProSubmitterId();
		StaffItem creatorData = ta.getDepartData().getStaffMap(userId);
		String userHeadUrl = creatorData.getUserUrl();
		// Avatar fallback: the staff map's URL, then the submitter head from the record. The staff
		// map must return a non-null item with a non-null URL.
		if (TextUtils.isEmpty(userHeadUrl.trim())) {
			userHeadUrl = proData.getProSubmitterHead();
		}
		displayImage(holder.user_head_image, userHeadUrl, listener, 0, R.drawable.user_head_default);
		String userName = creatorData.getUserName();
		// Name fallback: the staff name, then the submitter name, then the numeric id as text
		// (submitter 42 with no names shows "42").
		if (TextUtils.isEmpty(userName.trim())) {
			String proName = proData.getProSubmitterName();
			if (TextUtils.isEmpty(proName) || proName.trim().length() == 0) {
				userName = userId + "";
			} else {
				userName = proName;
			}
		}
		holder.user_name_text.setText(userName);

		int type = proData.getProMsgType();
		// Type 1 is an audio row: the text views are hidden. Every other type is shown as text.
		if (type == 1) {
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.content_text.setVisibility(View.GONE);
			holder.content_shrink.setVisibility(View.GONE);
			String audioUrl = proData.getProAudioPath();
			// The tag from getListTag pairs the URL and position so AudioMedia can locate this
			// row's audio image.
			holder.audio_image.setTag(AudioMedia.getListTag(audioUrl, ""+position));
			int time = proData.getProAudioTimeLen();
			// A duration is shown only when a URL exists and the length is at least 1; otherwise
			// the label is cleared so a reused row keeps no old value.
			if (!TextUtils.isEmpty(audioUrl) && time >= 1) {
				holder.audio_time_text.setText(detail.getString(R.string.locsign_audio_time, time));
			} else {
				holder.audio_time_text.setText("");
			}
		} else {
			holder.audio_layout.setVisibility(View.GONE);
			holder.content_text.setVisibility(View.VISIBLE);
			holder.content_shrink.setVisibility(View.VISIBLE);
			onShowContent(holder.content_text, holder.content_shrink, proData);
		}

		String proLocation = proData.getProLocationStr();
		if(TextUtils.isEmpty(proLocation.trim())){
			holder.location_text.setVisibility(View.GONE);
		}else{
			holder.location_text.setVisibility(View.VISIBLE);
			holder.location_text.setText(proLocation);
		}

		onShowTime(holder.time_text, proData);
		onShowPic(holder.one_pic_image, holder.pic_include, proData, listener);

		holder.audio_layout.setOnClickListener(listener);
		holder.location_text.setOnClickListener(listener);
		holder.content_shrink.setOnClickListener(listener);

		return convertView;
	}

	private void displayImage(ImageView item_pic_image, String url, ImageLoadingListener listener, float showWidth, int defaltDrawabel) {
		DisplayImageData data = new DisplayImageData.Builder().setKey(url).setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[]{url})
				.build();
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(defaltDrawabel).showImageForEmptyUri(defaltDrawabel)
				.setShowWidth(showWidth).showStubImage(defaltDrawabel).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	private void onShowContent(MyTextView content, TextView shrink, CustomerProgressData proData) {
		// Until the width is known, the content text is not set and the expand toggle stays
		// hidden.
		if (textWidth > 0) {
			String str = proData.getProContent();
			int lineCount = proData.getProContentLineCount();
			// A line count of 0 or less means not measured yet. It is measured once at textWidth
			// and cached in the record. Empty content is never measured and stays at 0.
			if (!TextUtils.isEmpty(str.trim()) && lineCount <= 0) {
				Layout layout = content.createWorkingLayout(str, textWidth);
				lineCount = layout.getLineCount();
				proData.setProContentLineCount(lineCount);
			}

			// More than five lines gets a toggle. With 8 lines, collapsed shows 5 lines and
			// "expand"; expanded shows 8 lines and "retract".
			if (lineCount > 5) {
				shrink.setVisibility(View.VISIBLE);
				if (getShrinkFlag(proData.getProId())) {
					content.setMaxLines(lineCount);
					shrink.setText(R.string.content_retract);
				} else {
					content.setMaxLines(5);
					shrink.setText(R.string.content_expand);
				}
			} else {
				shrink.setVisibility(View.GONE);
			}
			content.setText(str);
		} else {
			shrink.setVisibility(View.GONE);
		}
	}

	private void onShowTime(TextView timeTv, CustomerProgressData proData) {
		String timeStr = proData.getProCreateTimeStr();
		// The formatted time is computed once, against the application's current system time, and
		// cached in the record, so later binds reuse the same string.
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = ReportDateLogic.getDailyTimeStr(detail, mDateLogic, proData.getProCreateTime(), ta.getCurrSystermTime());
			proData.setProCreateTimeStr(timeStr);
		}
		timeTv.setText(timeStr);
	}

	private void onShowPic(ImageView one_pic_image, View pic_include, CustomerProgressData proData, ItemListener listener) {
		// With two or more pictures the 3x3 grid is used. The cell at index i shows picture i, and
		// cells past the count are hidden; with 4 pictures, cells 0–3 show and 4–8 are hidden.
		// Only the first nine can appear.
		if (proData.getProImgUrlsSize() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);

			int[] imageIds = new int[]{R.id.one_row_one_image, R.id.one_row_twe_image, R.id.one_row_tree_image, R.id.twe_row_one_image, R.id.twe_row_twe_image,
					R.id.twe_row_tree_image, R.id.tree_row_one_image, R.id.tree_row_twe_image, R.id.tree_row_tree_image};

			for (int i = 0; i < imageIds.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(imageIds[i]);
				image.setOnClickListener(listener);
				if (i < proData.getProImgUrlsSize()) {
					image.setVisibility(View.VISIBLE);
					displayImage(image, proData.getProImgUrlsItem(i).getSmall_pic_url(), listener, 0, R.drawable.pic_down_default);
				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else if (proData.getProImgUrlsSize() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			displayImage(one_pic_image, proData.getProImgUrlsItem(0).getSmall_pic_url(), listener, onePicWidth, R.drawable.pic_down_default);
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		ImageView user_head_image, audio_image,one_pic_image;
		TextView user_name_text,content_shrink,
				audio_time_text, time_text,location_text;
		MyTextView content_text;
		LinearLayout audio_layout;
		View pic_include;
	}

	/**
	 * Handles clicks for one bound row and image-loading callbacks for the images requested during
	 * that bind.
	 */
	class ItemListener implements View.OnClickListener, ImageLoadingListener {

		private int position;
		private View convertView;

		public ItemListener(int position, View convertView) {
			this.position = position;
			this.convertView = convertView;
		}

		/**
		 * 开始浏览图片
		 *
		 * @param index    第index张
		 * @param position 第position个item
		 */
		private void onStartShowBig(int index, int position) {
			// Stops audio before opening the gallery. The gallery gets the record's full image
			// list and the tapped picture's index.
			stopPlayer();
			int proId = logic.getShowProId(position);
			CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
			Intent intent = new Intent(detail, ShowBigGalleryActivity.class);
			PicData data = new PicData();
			data.setImageUrls(proData.getProImgUrls());
			data.setIndex(index);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("picData", data);
			intent.putExtras(mBundle);
			detail.startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.location_text:
					stopPlayer();
					int proId = logic.getShowProId(position);
					CustomerProgressData proData = logic.getDataManager().getCustomerProgressData(proId);
					String longitudeStr = proData.getProLongitude();
					String latitudeStr = proData.getProLatitude();
					// The map opens only when both coordinates are non-empty and parse as doubles.
					// A parse failure is ignored and nothing opens.
					if(!TextUtils.isEmpty(longitudeStr.trim()) && !TextUtils.isEmpty(latitudeStr.trim())){
						try{
							double longitude = Double.parseDouble(longitudeStr);
							double latitude = Double.parseDouble(latitudeStr);
							String address = proData.getProLocationStr();
							Intent intent = new Intent(detail, MapActivity.class);
							intent.putExtra("latitude", latitude);
							intent.putExtra("longitude", longitude);
							intent.putExtra("addressName", address);
							detail.startActivity(intent);
						}catch (NumberFormatException e){

						}
					}
					break;

				case R.id.audio_layout:
					proId = logic.getShowProId(position);
					proData = logic.getDataManager().getCustomerProgressData(proId);
					// The layout can be clicked on any row, so the type is checked again; only
					// audio rows play.
					if (proData.getProMsgType() == 1) {
						startPlayAudio(proData, position);
					}
					break;

				case R.id.one_pic_image:
				// The single image and the first grid cell both open the gallery at index 0.
				case R.id.one_row_one_image:
					onStartShowBig(0, position);
					break;
				case R.id.one_row_twe_image:
					onStartShowBig(1, position);
					break;
				case R.id.one_row_tree_image:
					onStartShowBig(2, position);
					break;
				case R.id.twe_row_one_image:
					onStartShowBig(3, position);
					break;
				case R.id.twe_row_twe_image:
					onStartShowBig(4, position);
					break;
				case R.id.twe_row_tree_image:
					onStartShowBig(5, position);
					break;
				case R.id.tree_row_one_image:
					onStartShowBig(6, position);
					break;
				case R.id.tree_row_twe_image:
					onStartShowBig(7, position);
					break;
				case R.id.tree_row_tree_image:
					onStartShowBig(8, position);
					break;
				case R.id.content_shrink:
					stopPlayer();
					MyTextView content = (MyTextView) convertView.findViewById(R.id.content_text);
					TextView shrink = (TextView) convertView.findViewById(R.id.content_shrink);
					proId = logic.getShowProId(position);
					proData = logic.getDataManager().getCustomerProgressData(proId);
					// Toggles the record's flag, then reapplies the text and max lines from the
					// cached line count, matching onShowContent. The row is then scrolled to the
					// top so the changed row stays in view.
					putShrinkFlag(proId, !getShrinkFlag(proId));
					content.setText(proData.getProContent());
					if(getShrinkFlag(proId)){
						content.setMaxLines(proData.getProContentLineCount());
						shrink.setText(R.string.content_retract);
					}else{
						content.setMaxLines(5);
						shrink.setText(R.string.content_expand);
					}
					listView.setSelectionFromTop(position, 0);
					break;
			}
		}

		@Override
		public void onLoadingStarted(String tag) {
		}

		@Override
		public void onLoadingFailed(String tag) {
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The bitmap goes to whichever view in the list carries the loaded tag. If no view
			// matches, because the row scrolled away or was reused, the bitmap is not applied.
			ImageView imageView = (ImageView) listView.findViewWithTag(tag);
			if (imageView != null) {
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
			// Uses the loader's bitmap when it supplies one, else the given drawable resource.
			if (mBitmap != null) {
				imageView.setImageBitmap(mBitmap);
			} else {
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int offset, int len) {

		}
	}
}
