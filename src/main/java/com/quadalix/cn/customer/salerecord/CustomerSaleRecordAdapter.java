/*
 * Adapter for the sale record list; it reads everything from CustomerSaleRecordLogic by position
 * and log id and holds no record data itself. Each row shows the creator's head image, name and
 * create time, the two content texts, an optional user line, and a nested reply list backed by its
 * own ReplyAdapter. Row buttons go through a per-row MyListener: the up button goes to the logic
 * and the reply button to the activity's reply box. Rows and reply rows are recycled through
 * ViewHolder and ViewHolder2 tags.
 */
package com.quadalix.cn.customer.salerecord;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.report.ReportDateLogic;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.imageloader.DisplayImageData;
import com.quadalix.imageloader.DisplayImageOptions;
import com.quadalix.imageloader.ImageLoader;
import com.quadalix.imageloader.ImageLoadingListener;
import com.quadalix.imageloader.UserItem;
import com.quadalix.view.MyListView;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

class CustomerSaleRecordAdapter extends BaseAdapter {
	
	private ListView listView;
	private CustomerSaleRecord record;
	private CustomerSaleRecordLogic logic;
	private DateLogic dateLogic;
	private TeamApplication ta;

	public CustomerSaleRecordAdapter(CustomerSaleRecord record,
                                     CustomerSaleRecordLogic logic, ListView listView) {
		this.record = record;
		this.logic = logic;
		this.listView = listView;
		ta = (TeamApplication) record.getApplication();
		dateLogic = new DateLogic(record);
	}

	@Override
	public int getCount() {
		return logic.getRecordListSize();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; rows get their data from the logic through getRecordId and
		// getRecordData instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and cached only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(record, R.layout.list_item_salerecord, null);
			holder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			holder.user_name_text = (TextView) convertView.findViewById(R.id.user_name_text);
			holder.create_time_text = (TextView) convertView.findViewById(R.id.create_time_text);
			holder.summary_text = (TextView) convertView.findViewById(R.id.summary_text);
			holder.plan_text = (TextView) convertView.findViewById(R.id.plan_text);
			holder.up_button = (TextView) convertView.findViewById(R.id.up_button);
			holder.reply_button = (TextView) convertView.findViewById(R.id.reply_button);
			holder.up_user_layout = (FrameLayout) convertView.findViewById(R.id.up_user_layout);
			holder.up_user_text = (TextView) convertView.findViewById(R.id.up_user_text);
			
			holder.reply_listView = (MyListView) convertView.findViewById(R.id.reply_listView);
			holder.reply_listView.setSelector(new ColorDrawable(0));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position maps to a log id first, and all further lookups for this row use that log
		// id.
		int logId = logic.getRecordId(position);
		SaleRecordData recordData = logic.getRecordData(logId);
		// A new listener is made on every bind so it captures this row's data and view, not those
		// from a recycled row's earlier position.
		MyListener listener = new MyListener(recordData, convertView);
		
		int creator = recordData.getCreator_Id();
		// The creator's staff entry supplies the head image URL, which is also used as the image
		// key and tag.
		StaffItem sItem = ta.getDepartData().getStaffMap(creator);
		
		displayImage(holder.user_head_image, sItem.getUserUrl(), position, listener);

		String name = recordData.getCreator_Name();
		// The name falls back in order: the record's creator name, then the staff entry's name,
		// then the id itself. So creator 42 with both names blank shows "42".
		if (name == null || name.trim().length() == 0) {
			StaffItem si = ta.getDepartData().getStaffMap(creator);
			name = si.getUserName();
			if (name == null || name.trim().length() == 0) {
				name = "" + creator;
			}
		}
		holder.user_name_text.setText(name);
		// The create time is stored in seconds and multiplied by 1000 for the formatter.
		holder.create_time_text.setText(dateLogic.getDate(recordData.getCreateTime() * 1000L, "yyyy-MM-dd HH:mm"));
		holder.summary_text.setText(recordData.getContent1());
		holder.plan_text.setText(recordData.getContent2());

		showUpUser(holder.up_user_layout, holder.up_user_text, logId);

		// The nested list is hidden when there are no replies; otherwise it gets a fresh
		// ReplyAdapter for this log id on each bind.
		if(logic.getRecordReplySize(logId) > 0){
			holder.reply_listView.setVisibility(View.VISIBLE);
			holder.reply_listView.setAdapter(new ReplyAdapter(logId));
		}else{
			holder.reply_listView.setVisibility(View.GONE);
		}
		
		holder.up_button.setOnClickListener(listener);
		holder.reply_button.setOnClickListener(listener);
		
		return convertView;
	}
	
	class MyListener implements ImageLoadingListener, View.OnClickListener{
		
		private SaleRecordData recordData;
		private View convertView;
		
		public MyListener(SaleRecordData recordData, View convertView){
			this.recordData = recordData;
			this.convertView = convertView;
		}

		@Override
		public void onLoadingStarted(String tag) {
			
		}

		@Override
		public void onLoadingFailed(String tag) {
			
		}

		@Override
		public void onLoadingComplete(String tag, Bitmap loadedImage) {
			// The row may have been recycled by the time loading ends, so the bitmap goes to
			// whichever view in the list now carries the loaded tag. If no view does, nothing is
			// set.
			ImageView imageView = (ImageView) listView.findViewWithTag(tag);
			if(imageView != null){
				imageView.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingDefault(ImageView imageView, Bitmap mBitmap,
				int imageRes) {
			if(mBitmap != null){
				imageView.setImageBitmap(mBitmap);
			}else{
				imageView.setImageResource(imageRes);
			}
		}

		@Override
		public void onProgressUpdate(String tag, int offset, int len) {
			
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.up_button:
				logic.upSaleRecord(recordData.getLog_id());
				break;
			case R.id.reply_button:
				// Passes reply type 1, the record's creator as the reply receiver, and this row's
				// view.
				record.onShowEditText(1, recordData.getLog_id(), convertView,
						recordData.getCreator_Id(), recordData.getCreator_Name());
				break;
			default:
				break;
			}
		}
		
	}
	
	private void displayImage(ImageView pic_image, String pic_url,
			int position, ImageLoadingListener listener) {
		// The key, the tag and the only URI are all the same URL. The options use RGB_565, show
		// the default head drawable as stub, on failure and for an empty URI, and turn disc
		// caching on.
		DisplayImageData data = new DisplayImageData.Builder()
				.setKey(pic_url)
				.setPictureType(DisplayImageData.PictureType.PREVIEW)
				.setTag(pic_url)
				.setUri(new String[]{pic_url})
				.build();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.user_head_default)
				.showImageForEmptyUri(R.drawable.user_head_default)
				.showStubImage(R.drawable.user_head_default).cacheOnDisc(true)
				.build();
		ImageLoader.getInstance().displayImage(data, pic_image, options, listener);
	}
	
	private void showUpUser(FrameLayout up_user_layout, TextView up_user_text, int log_id) {
		UserItem userItem = logic.getUpUserData(log_id);
		// If there is no user for this log id, the whole line is hidden.
		if (userItem == null) {
			up_user_layout.setVisibility(View.GONE);
		} else {
			up_user_layout.setVisibility(View.VISIBLE);
			up_user_text.setText("      " + userItem.getUserName());
		}
	}
	
	class ReplyAdapter extends BaseAdapter {
		
		private int logId;
		
		public ReplyAdapter(int logId) {
			this.logId = logId;
		}

		@Override
		public int getCount() {
			// The count is read live from the logic, so it follows replies added for this log id.
			return logic.getRecordReplySize(logId);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder2 = null;
			if(convertView == null){
				holder2 = new ViewHolder2();
				convertView = View.inflate(record, R.layout.list_item_salerecord_reply, null);
				holder2.replyer_name_text = (TextView) convertView.findViewById(R.id.replyer_name_text);
				holder2.reply_time_text = (TextView) convertView.findViewById(R.id.reply_time_text);
				holder2.reply_content_text = (TextView) convertView.findViewById(R.id.reply_content_text);
				convertView.setTag(holder2);
			}else{
				holder2 = (ViewHolder2) convertView.getTag();
			}
			ReportReplyItem replyItem = logic.getRecordReplyData(logId, position);
			holder2.replyer_name_text.setText(replyItem.getReplyerName());
			holder2.reply_time_text.setText(ReportDateLogic.getReplyTimeStr(record, dateLogic, replyItem, ta.getCurrSystermTime()));
			// The display text is built once from the raw reply content and stored back on the
			// reply item, so later binds reuse it.
			CharSequence contentCS = replyItem.getReplyContentCS();
			if(contentCS == null){
				contentCS = SendReplyLogic.getReplyShowContent(ta, replyItem.getReplyContent());
				replyItem.setReplyContentCS(contentCS);
			}
			holder2.reply_content_text.setText(contentCS);
			return convertView;
		}
		
	}
	
	class ViewHolder {
		ImageView user_head_image;
		TextView user_name_text;
		TextView create_time_text;
		TextView summary_text;
		TextView plan_text;
		TextView up_button;
		TextView reply_button;
        FrameLayout up_user_layout;
		TextView up_user_text;
		MyListView reply_listView;
	}
	
	class ViewHolder2 {
		TextView replyer_name_text;
		TextView reply_time_text;
		TextView reply_content_text;
	}

}
