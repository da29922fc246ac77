/*
 * Drives the staff-star detail screen: it builds a StaffStarData from the launching intent, fills
 * it from the local SQLite store and shows it, then sends a request through the TCP manager and
 * waits for the reply as a broadcast. The shared starData is rewritten by both the database query
 * and the JSON parser, and the activity's show methods read it after each. registerReceiver must
 * run before initData sends the request, and unregisterReceiver when the activity is destroyed.
 */
package com.quadalix.cn.staffstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quadalix.R;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class StaffStarInfoLogic {
	
	private TeamApplication ta;
	private StaffStarInfoActivity info;
	private StaffStarJsonManager jsonManager;
	private StaffStarData starData;
	
	private TeamToast toast;
	
	private MyReceiver receiver;
	
	public StaffStarInfoLogic(StaffStarInfoActivity info) {
		this.info = info;
		ta = (TeamApplication) info.getApplication();
		jsonManager = new StaffStarJsonManager(info);
		starData = new StaffStarData();
		toast = TeamToast.getToast(info);
		
		// Missing extras give class id 0, star id 0 and a null class name, which replaces the
		// empty-string default.
		int clsId = info.getIntent().getIntExtra(StaffStarInfoActivity.Value_ClassId, 0);
		String clsName = info.getIntent().getStringExtra(StaffStarInfoActivity.Value_ClassName);
		int star_id = info.getIntent().getIntExtra(StaffStarInfoActivity.Value_StaffId, 0);
		
		starData.setClass_id(clsId);
		starData.setClass_name(clsName);
		starData.setStar_id(star_id);
	}
	
	public void registerReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		info.registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver() {
		info.unregisterReceiver(receiver);
	}
	
	public void initData() {
		// starData is passed to the query and read right after, so the first view shows whatever
		// fields that query set; fields it leaves untouched stay empty.
		ta.getSQLiteHelper().queryStaffStarInfo(info, ta.getUserInfo().getTeamId(), starData);
		info.showHead();
		info.showName(starData.getUser_name());
		info.showLebel(starData.getTag_name());
		String note = starData.getNote();
		// An empty cached note leaves the note view as laid out; the reply path below sets the
		// note even when it is empty.
		if (!TextUtils.isEmpty(note)) {
			info.showNote(note);
		}
		info.startLoadData();
		// The dialog opens before the request is queued, and only a type 321 reply or the user
		// cancelling closes it.
		byte[] data = jsonManager.getJsonGetStaffStarInfo(starData.getClass_id(), starData.getStar_id());
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	public void showHead(final ImageView head_img) {
		String url = starData.getSmall_pic();
		// With no small picture URL nothing is loaded, and the view keeps its layout image.
		if (!TextUtils.isEmpty(url)) {
			DisplayImageData data = new DisplayImageData.Builder().setKey(url)
					.setPictureType(DisplayImageData.PictureType.PREVIEW).setTag(url).setUri(new String[]{url}).build();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ygzx_default_head)
					.showImageForEmptyUri(R.drawable.ygzx_default_head).showStubImage(R.drawable.ygzx_default_head)
					.cacheOnDisc(true).build();

			ImageLoader.getInstance().displayImage(data, head_img, options, new ImageLoadingListener() {

				@Override
				public void onProgressUpdate(String tag, int curProgress, int maxProgress) {
				}

				@Override
				public void onLoadingStarted(String tag) {
				}

				@Override
				public void onLoadingFailed(String tag) {
				}

				@Override
				public void onLoadingDefault(ImageView imageView, Bitmap mBitmap, int imageRes) {
					// Uses the supplied bitmap when there is one, else the fallback resource id.
					if (mBitmap != null) {
						imageView.setImageBitmap(mBitmap);
					} else {
						imageView.setImageResource(imageRes);
					}
				}

				@Override
				public void onLoadingComplete(String tag, Bitmap loadedImage) {
					head_img.setImageBitmap(loadedImage);
				}
				
			});
		}
	}
	
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				// Broadcasts of any other type are ignored, so the dialog stays up until a 321
				// reply arrives.
				switch (type) {
				case 321:
					info.onLoadComplete();
					int ret = jsonManager.paserJsonGetStaffStarInfo(json, starData);
					// Result 20047 deletes the local record and returns result_code so the list
					// screen reloads. Any other result below 20000 redraws from the parsed data,
					// and anything else only shows a load error, leaving the cached values on
					// screen.
					if (ret == 20047) {
						toast.showToast(R.string.data_deleted);
						ta.getSQLiteHelper().deleteStaffStarInfo(info, ta.getUserInfo().getTeamId(), starData.getClass_id(), starData.getStar_id());
						info.setResult(StaffStarInfoActivity.result_code);
						info.finish();
					} else if (ret < 20000) {
						info.showHead();
						info.showName(starData.getUser_name());
						info.showLebel(starData.getTag_name());
						info.showNote(starData.getNote());
					} else {
						toast.showToast(R.string.data_load_error);
					}
					break;
				}
			}
		}
		
	}
	
}
