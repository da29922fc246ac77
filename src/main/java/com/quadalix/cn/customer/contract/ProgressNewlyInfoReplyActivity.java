/*
 * Shows one customer-contract progress entry (author head image, name, label, text or voice clip,
 * location, time, pictures and replies) and lets the user reply to it. onCreate inflates the
 * layout, and init finds the views, builds the helper objects, loads the entry through
 * mLogic.initData() and then renders it with showData. A single ProgressNewlyInfoReplyListener
 * instance takes clicks, the content line-count measurement, send-reply callbacks, image-loading
 * callbacks and audio download callbacks. The audio player is released on the back key, on the
 * back button and in onDestroy.
 */
package com.quadalix.cn.customer.contract;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.news.AudioMedia;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.file.LocSignDownFileLoader;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.view.MyTextView;
import com.quadalix.view.ResizeRelativeLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

public class ProgressNewlyInfoReplyActivity extends MyActivity {

	/**
	 * Root of the inflated layout, kept so AudioMedia, SendReplyLogic and onLoadingComplete can
	 * look up child views in it.
	 */
	private View view;

	private LinearLayout reply_layout, audio_layout;
	private ImageView user_head_image, one_pic_image,audio_image;
	private TextView dynamic_name_text, dynamic_lebel_text,audio_time_text,
			dynamic_time_text, dynamic_location_text, dynamic_content_shrink;
	private MyTextView dynamic_content_text;
	private LinearLayout dynamic_from_layout;

	private View pic_include;

	private TeamApplication ta;

	/**
	 * True while the content is expanded (up to 100 lines) and false while collapsed (5 lines); it
	 * starts false, matching the collapsed state.
	 */
	private boolean shrinkFlag;

	private DateLogic mDateLogic;
	private ProgressNewlyInfoReplyListener listener;
	private SendReplyLogic mSendLogic;
	private AudioMedia mAudioMedia;
	private TeamToast mToast;

	/**
	 * Supplies the progress item and reply map, and handles location, picture viewing and sending
	 * replies for this screen.
	 */
	private ProgressNewlyInfoReplyLogic mLogic;
	
	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_customer_progress_newlyreply_info, null);
		setContentView(view);
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Releases the audio player before the default back handling runs; super is still
			// returned, so the key is processed as usual.
			mAudioMedia.onDestroy();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Calls onUnRegisterReceiver on the logic object before the player is released and the
		// activity is torn down.
		mLogic.onUnRegisterReceiver();
		mAudioMedia.onDestroy();
		super.onDestroy();
	}


	@SuppressLint("WrongViewCast") @SuppressWarnings("deprecation")
	private void init() {
		user_head_image = (ImageView) findViewById(R.id.user_head_image);

		dynamic_name_text = (TextView) findViewById(R.id.dynamic_name_text);
		dynamic_lebel_text = (TextView) findViewById(R.id.dynamic_lebel_text);
		dynamic_content_text = (MyTextView) findViewById(R.id.dynamic_content_text);
		dynamic_content_shrink = (TextView) findViewById(R.id.dynamic_content_shrink);
		dynamic_location_text = (TextView) findViewById(R.id.dynamic_location_text);
		dynamic_time_text = (TextView) findViewById(R.id.dynamic_time_text);

		reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
		dynamic_from_layout = (LinearLayout) findViewById(R.id.dynamic_from_layout);
		one_pic_image = (ImageView) findViewById(R.id.one_pic_image);
		pic_include = findViewById(R.id.pic_include);
		
		audio_layout = (LinearLayout) findViewById(R.id.audio_layout);
		audio_image = (ImageView) findViewById(R.id.audio_image);
		audio_time_text = (TextView) findViewById(R.id.audio_time_text);
		
		listener = new ProgressNewlyInfoReplyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		dynamic_content_text.setCalculateLineCountCallBack(listener);
		findViewById(R.id.handle_image).setOnClickListener(listener);
		dynamic_location_text.setOnClickListener(listener);
		dynamic_content_shrink.setOnClickListener(listener);
		audio_layout.setOnClickListener(listener);
		
		// Application object that provides the staff directory, the current user and the current
		// system time.
		ta = (TeamApplication) getApplication();
		mAudioMedia = new AudioMedia(this, view, null, null);
		mToast = TeamToast.getToast(this);
		// mLogic must exist and initData must run before showData, because showData reads
		// getProgressItem from it.
		mLogic = new ProgressNewlyInfoReplyLogic(this);
		mSendLogic = new SendReplyLogic(this,(ResizeRelativeLayout) view.findViewById(R.id.resize_layout),null);
		mDateLogic = new DateLogic(this);
		mLogic.initData();
		mSendLogic.setOnSendReplyListener(listener);
		showData();
	}

	protected void showData() {

		// A null item renders nothing and leaves the layout's default views.
		InfoProgressItem item = mLogic.getProgressItem();
		if (item != null) {
			// The name falls back from the staff record to the submitted name and then to the
			// numeric submitter id. For example, both names blank and id 42 gives "42". Because of
			// trim(), whitespace-only counts as empty.
			StaffItem staff_item = ta.getDepartData().getStaffMap(item.getSubmit_id());
			String user_url = staff_item.getUserUrl();
			if (TextUtils.isEmpty(user_url.trim())) {
				user_url = item.getSubmit_head();
			}
			displayImage(user_head_image, user_url, 0,R.drawable.user_head_default);

			String dynamic_name = staff_item.getUserName();
			if (TextUtils.isEmpty(dynamic_name.trim())) {
				dynamic_name = item.getSubmit_name();
				if (TextUtils.isEmpty(dynamic_name.trim())) {
					dynamic_name = item.getSubmit_id() + "";
				}
			}
			dynamic_name_text.setText(dynamic_name);
			dynamic_lebel_text.setText(item.getLebel());
			
			dynamic_from_layout.setVisibility(View.GONE);
			// A voice entry hides the text and the expand toggle. The duration is shown only for
			// at least 1 second, so 0 leaves the label blank.
			if(!TextUtils.isEmpty(item.getVoice_url())){
				audio_layout.setVisibility(View.VISIBLE);
				dynamic_content_text.setVisibility(View.GONE);
				dynamic_content_shrink.setVisibility(View.GONE);
				String audio_url = item.getVoice_url();
				// Tags the audio icon with the key AudioMedia derives from the URL and "0", the
				// same second value startPlayer passes on for this clip.
				audio_image.setTag(AudioMedia.getListTag(audio_url, "0"));
				int second = item.getVseconds();
				if(!TextUtils.isEmpty(audio_url) && second >= 1){
					audio_time_text.setText(getString(R.string.locsign_audio_time, second));
				} else {
					audio_time_text.setText("");
				}
			} else {
				audio_layout.setVisibility(View.GONE);
				dynamic_content_text.setVisibility(View.VISIBLE);
				// Visibility of the expand toggle is not set here; onLineCountCallBack decides it
				// after the text is measured.
				dynamic_content_text.setText(item.getContent());
			}
			if (TextUtils.isEmpty(item.getAddr().trim())) {
				dynamic_location_text.setVisibility(View.GONE);
			} else {
				dynamic_location_text.setVisibility(View.VISIBLE);
				dynamic_location_text.setText(item.getAddr());
			}
			onShowTime(item);
			onShowPic(item);
			onShowReply(item);
		}
	}

	private void onShowTime(InfoProgressItem item) {
		// The formatted time is stored back on the item, so later renders reuse it instead of
		// recomputing it from create_time.
		String timeStr = item.getCreateTime();
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = ReportDateLogic.getDailyTimeStr(this,mDateLogic,item.getCreate_time(),ta.getCurrSystermTime());
			item.setCreateTime(timeStr);
		}
		dynamic_time_text.setText(timeStr);
	}

	protected void onShowReply(InfoProgressItem item){

		// Clears earlier rows, so repeated calls rebuild the list instead of appending duplicates.
		reply_layout.removeAllViews();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(item.getReplyList());
		if (list.size() > 0) {
			reply_layout.setVisibility(View.VISIBLE);
			// Read once, so every reply row is formatted against the same current time.
			int cTime = ta.getCurrSystermTime();
			for (int i = 0; i < list.size(); i++) {
				@SuppressLint("InflateParams") View view = View.inflate(this, R.layout.include_reply_layout, null);
				LinearLayout reply_item = (LinearLayout) view.findViewById(R.id.reply_item);
				TextView reply_name = (TextView) view.findViewById(R.id.reply_name);
				TextView reply_time = (TextView) view.findViewById(R.id.reply_time);
				TextView reply_text = (TextView) view.findViewById(R.id.reply_text);

				int reply_id = list.get(i);
				ReportReplyItem mItem = mLogic.getProgressData().getReplyMap(reply_id);
				// The display name and content are computed once and cached on the reply item,
				// unlike the reply time, which is recomputed whenever it is empty.
				CharSequence showName = mItem.getReplyNameCS();
				if(showName == null){
					showName = SendReplyLogic.getReplyShowName(ta, mItem);
					mItem.setReplyNameCS(showName);
				}
				reply_name.setText(showName);

				String timeStr =mItem.getReplyTimeStr();
				if(TextUtils.isEmpty(timeStr)){
					timeStr = ReportDateLogic.getReplyTimeStr(this,mDateLogic,mItem,cTime);
				}
				reply_time.setText(timeStr);

				CharSequence showContent = mItem.getReplyContentCS();
				if(showContent == null){
					showContent = SendReplyLogic.getReplyShowContent(this,mItem.getReplyContent());
					mItem.setReplyContentCS(showContent);
				}
				reply_text.setText(showContent);

				// Only replies from other users are clickable. Clicking opens the editor in mode 2
				// addressed to that replier, so a user never gets a prompt to answer their own
				// reply.
				if (mItem.getReplyerId() != ta.getUserInfo().getUserId()) {
					reply_item.setOnClickListener(new ReplyItemListener(mItem.getReplyerId(), mItem.getReplyerName()));
				}
				reply_layout.addView(view);
			}
		} else {
			reply_layout.setVisibility(View.GONE);
		}
	}

	private void onShowPic(InfoProgressItem item) {

		// With two or more images, a 3x3 grid is used and index i fills the i-th cell. For
		// example, 4 images show cells 0–3 and hide 4–8, and any images past the ninth are not
		// shown. Click listeners are set on all nine cells, hidden or not.
		if (item.getImageListSize() > 1) {
			one_pic_image.setVisibility(View.GONE);
			pic_include.setVisibility(View.VISIBLE);
			int[] ids = { R.id.one_row_one_image, R.id.one_row_twe_image,
					R.id.one_row_tree_image, R.id.twe_row_one_image,
					R.id.twe_row_twe_image, R.id.twe_row_tree_image,
					R.id.tree_row_one_image, R.id.tree_row_twe_image,
					R.id.tree_row_tree_image };
			for (int i = 0; i < ids.length; i++) {
				ImageView image = (ImageView) pic_include.findViewById(ids[i]);
				image.setOnClickListener(listener);
				if (i < item.getImageListSize()) {
					image.setVisibility(View.VISIBLE);
					displayImage(image, item.getImageListItem(i).getSmall_pic_url(), 0,R.drawable.pic_down_default);
				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else if (item.getImageListSize() > 0) {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.VISIBLE);
			one_pic_image.setOnClickListener(listener);
			PictureLogic logic = new PictureLogic();
			// A single image is drawn at 150dp converted to pixels, while the head and grid images
			// pass 0 as the width.
			displayImage(one_pic_image, item.getImageListItem(0).getSmall_pic_url(),
					logic.dip2px(this, 150.0F),R.drawable.pic_down_default);
		} else {
			pic_include.setVisibility(View.GONE);
			one_pic_image.setVisibility(View.GONE);
		}
	}

	/**
	 * The URL serves as the cache key, the load URI and the tag. onLoadingComplete finds the
	 * target ImageView by that tag. The default drawable is used for the stub, the failure and the
	 * empty-URI cases.
	 */
	private void displayImage(ImageView item_pic_image, String urlStr,float showWidth,int defaltDrawabel) {
		DisplayImageData data = new DisplayImageData.Builder()
				.setKey(urlStr)
				.setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(urlStr)
				.setUri(new String[]{urlStr})
				.build();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(defaltDrawabel)
				.showImageForEmptyUri(defaltDrawabel)
				.setShowWidth(showWidth)
				.showStubImage(defaltDrawabel)
				.cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(data, item_pic_image, options, listener);
	}

	/**
	 * Hides the reply editor and then clears its text.
	 */
	protected void onGoneEditText() {
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}

	protected void onCancelReplyDialog(){
		mSendLogic.cancelReplyDialog();
	}
	
	class ProgressNewlyInfoReplyListener implements MyTextView.CalculateLineCountCallBack,View.OnClickListener,SendReplyLogic.OnProgressSendReplyListener,ImageLoadingListener,LocSignDownFileLoader.DownLoadCallBack{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				onGoneEditText();
				mAudioMedia.onDestroy();
				finish();
				break;
			case R.id.handle_image:
				// Mode 1 opens a reply addressed to the entry's submitter.
				mSendLogic.onShowEditText(1,mLogic.getProgressItem().getSubmit_id(),mLogic.getProgressItem().getSubmit_name());
				break;
			case R.id.audio_layout:
				InfoProgressItem item = mLogic.getProgressItem();
				// Playback starts only when the entry has a voice URL, with second value 0.
				if(!TextUtils.isEmpty(item.getVoice_url()))
				startPlayer(item.getVoice_url(), 0);
			break;
			case R.id.dynamic_location_text:
				mLogic.onGotLocation();
				break;
			// The single image and the first grid cell both open picture index 0, and each later
			// cell maps to its position in the grid.
			case R.id.one_pic_image:
			case R.id.one_row_one_image:
				mLogic.onStartShowBig(0);
				break;
			case R.id.one_row_twe_image:
				mLogic.onStartShowBig(1);
				break;
			case R.id.one_row_tree_image:
				mLogic.onStartShowBig(2);
				break;
			case R.id.twe_row_one_image:
				mLogic.onStartShowBig(3);
				break;
			case R.id.twe_row_twe_image:
				mLogic.onStartShowBig(4);
				break;
			case R.id.twe_row_tree_image:
				mLogic.onStartShowBig(5);
				break;
			case R.id.tree_row_one_image:
				mLogic.onStartShowBig(6);
				break;
			case R.id.tree_row_twe_image:
				mLogic.onStartShowBig(7);
				break;
			case R.id.tree_row_tree_image:
				mLogic.onStartShowBig(8);
				break;
			case R.id.dynamic_content_shrink:
				onGoneEditText();
				// Flips between expanded and collapsed and updates the toggle's label to match.
				shrinkFlag = !shrinkFlag;
				dynamic_content_text.setText(dynamic_content_text.getText());
				if (shrinkFlag) {
					dynamic_content_text.setMaxLines(100);
					dynamic_content_shrink.setText(R.string.content_retract);
				} else {
					dynamic_content_text.setMaxLines(5);
					dynamic_content_shrink.setText(R.string.content_expand);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onLineCountCallBack(int width) {
			// Lays out the full content at the measured width, and shows the toggle only when it
			// needs more than 5 lines, the collapsed limit.
			Layout layout = dynamic_content_text.createWorkingLayout(mLogic.getProgressItem().getContent(), width);
			if (layout.getLineCount() > 5) {
				dynamic_content_shrink.setVisibility(View.VISIBLE);
			} else {
				dynamic_content_shrink.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSendMsg(int pager_id, int id, String reply_content, int rid, String rname) {//回复发送消息回调
			mLogic.onSendReplyMsg(pager_id, id, reply_content, rid, rname);
		}

		@Override
		public void onLoadingStarted(String tag) {}

		@Override
		public void onLoadingFailed(String tag) {}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// Finds the view whose tag equals the URL tag. The lookup can return null, for example
			// when the view is gone, and in that case the bitmap is dropped.
			ImageView view = (ImageView) ProgressNewlyInfoReplyActivity.this.view.findViewWithTag(tag);
			if (view != null) {
				view.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView mView, Bitmap mBitmap,int imageRes) {
			// Uses the supplied bitmap when there is one, and otherwise the resource id.
			if (mBitmap != null) {
				mView.setImageBitmap(mBitmap);
			} else {
				mView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int current, int total) {}

		@Override
		public void downLoadComplete(String tag,String path) {
			// The tag is the second string that startPlayer passed to execute. Playback of the
			// downloaded file starts only when that tag is non-null and the path is not blank.
			if(tag != null && !TextUtils.isEmpty(path.trim())){
				mAudioMedia.startPlayer(path, tag);
			}
		}

		@Override
		public void downLoadFailed(String path) {
			mToast.showToast(R.string.download_failed);
		}
	}
	
	/**
	 * Holds the replier id and name for one reply row, so clicking that row opens a reply
	 * addressed to them.
	 */
	private class ReplyItemListener implements View.OnClickListener {

		private int receiverId;
		private String receiverName;

		private ReplyItemListener(int receiverId, String receiverName) {
			this.receiverId = receiverId;
			this.receiverName = receiverName;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_item:
				mSendLogic.onShowEditText(2,receiverId,receiverName);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Passes focus changes to the audio player.
		mAudioMedia.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * When the file is not cached locally, it is downloaded with the shared listener, and
	 * downLoadComplete then starts playback. Otherwise it plays at once. The second value is
	 * passed as a string that serves as the player tag.
	 */
	private void startPlayer(String audio_url, int audio_second) {

		if (!LocSignDownFileLoader.getInstance().isFileExits(audio_url)) {
			LocSignDownFileLoader.getInstance().execute(audio_url,listener,audio_second + "");
		} else {
			mAudioMedia.startPlayer(audio_url, audio_second + "");
		}
	}
}
