/*
 * Lists sale records with pull-to-refresh, load-more, a date filter, an optional scope menu and
 * inline replies. One MyListener receives clicks, touches, list, menu, calendar and reply events,
 * and hands most of them to CustomerSaleRecordLogic, which holds the data. SendReplyLogic handles
 * the reply input box. The protected methods give package code such as the logic and the adapter
 * access to the adapter refresh, refresh completion, footer lock and reply box. The logic's
 * receiver is registered near the end of init and unregistered in onDestroy.
 */
package com.quadalix.cn.customer.salerecord;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.locationsign.CalendarMenu;
import com.quadalix.cn.report.SendReplyLogic;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnFootListener;
import com.quadalix.view.OnRefreshListner;
import com.quadalix.view.ResizeRelativeLayout;

public class CustomerSaleRecord extends MyActivity {
	
	private MenuSift titleMenu;
	
	private CalendarMenu mCalendarMenu;
	
	private CustomListView listView;
	
	private CustomerSaleRecordAdapter adapter;
	
	private TextView title_text;
	private TextView no_ret_text;
	private CustomerSaleRecordLogic logic;
	private SendReplyLogic mSendLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_salerecord_list);
		init();
	}
	
	@Override
	protected void onDestroy() {
		logic.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded without calling super, so the logic alone decides what to do when
		// CreateSaleRecord returns its new log id.
		logic.onActivityResult(requestCode, resultCode, data);
	}

	private void init(){
		ImageView title_img = (ImageView) this.findViewById(R.id.title_img);
		title_text = (TextView) this.findViewById(R.id.title_text);
		no_ret_text = (TextView) this.findViewById(R.id.no_ret_text);
		listView = (CustomListView) this.findViewById(R.id.listView);
		
		RelativeLayout top_layout = (RelativeLayout) this.findViewById(R.id.top_layout);
		ImageView bg_image = (ImageView) this.findViewById(R.id.bg_image);
		
		// The transparent selector means tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		
		MyListener listener = new MyListener();
		this.findViewById(R.id.back_image).setOnClickListener(listener);
		this.findViewById(R.id.create_image).setOnClickListener(listener);
		this.findViewById(R.id.calendar_image).setOnClickListener(listener);
		listView.setOnTouchListener(listener);
		listView.setOnRefreshListner(listener);
		listView.setOnFootListener(listener);
		
		logic = new CustomerSaleRecordLogic(this);
		
		mSendLogic = new SendReplyLogic(this,
				(ResizeRelativeLayout) this.findViewById(R.id.resize_layout),
				listView);
		mSendLogic.setOnSendReplyListener(listener);
		
		adapter = new CustomerSaleRecordAdapter(this, logic, listView);
		listView.setAdapter(adapter);
		
		// Five calendar adapters share the same logic and are handed to CalendarMenu together.
		SaleRecordCalendarAdapter[] mAdapters = new SaleRecordCalendarAdapter[5];
		for(int i = 0; i < mAdapters.length; i++) {
			mAdapters[i] = new SaleRecordCalendarAdapter(this, logic);
		}
		
		mCalendarMenu = new CalendarMenu(this, top_layout, bg_image, mAdapters, listener);
		mCalendarMenu.showTitle(0, 0xff81a1fa, 0xffffffff);
		mCalendarMenu.showAllDate(0, 0xffffffff, true);
		mCalendarMenu.showTopLine(View.GONE);
		mCalendarMenu.initData();

        // Only managers get the clickable title and its MenuSift, starting on sift entry 0; others
        // see entry 1 with the arrow hidden. Because title_layout gets a listener only here, the
        // title_layout case in onClick never runs while titleMenu is null.
        if(logic.judgeIsManager()) {
            this.setTitleStr(logic.getRecordSift()[0]);
            title_img.setVisibility(View.VISIBLE);

            this.findViewById(R.id.title_layout).setOnClickListener(listener);
            titleMenu = new MenuSift(this, top_layout, bg_image, title_img,
                    logic.getRecordSift(), listener, "titleMenu", logic.getRecordSearchSift());
        } else {
            this.setTitleStr(logic.getRecordSift()[1]);
            title_img.setVisibility(View.GONE);
        }

		logic.registerReceiver();
		
		// Comes after registerReceiver so the receiver is already in place when the list's first
		// header refresh starts.
		listView.onRefreshHeadView(true);
	}
	
	protected void setTitleStr(String title){
		title_text.setText(title);
	}
	
	/**
	 * isUnLock is passed straight to the list's footer lock; the caller decides when more pages
	 * may be loaded.
	 */
	protected void limitLoadMore(boolean isUnLock){
		listView.setFooterLock(isUnLock);
	}
	
	protected void onLoadComplete(){
		listView.onRefreshComplete();
	}
	
	/**
	 * Call this after the logic changes its data; the empty-state text shows exactly when the
	 * adapter count is 0.
	 */
	protected void onRefeshAdapter(){
		adapter.notifyDataSetChanged();
		if(adapter.getCount() > 0){
			no_ret_text.setVisibility(View.GONE);
		}else{
			no_ret_text.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onShowEditText(int replyType, int reportId, View itemView,
                                  int receiverId, String receiverName) {
		mSendLogic.onShowEditText(replyType, reportId, itemView, receiverId, receiverName);
	}
	
	protected void cancelReplyDialog() {
		mSendLogic.cancelReplyDialog();
	}
	
	/**
	 * Hides the reply box and also clears its text, unlike the touch handler, which only hides it.
	 */
	protected void onGoneEditText() {
		mSendLogic.onGoneEditText();
		mSendLogic.clearEditText();
	}
	
	class MyListener implements View.OnClickListener, OnMenuSiftListener,
            OnRefreshListner, OnFootListener, SendReplyLogic.OnProgressSendReplyListener,
            CalendarMenu.OnUpdateListener, View.OnTouchListener {
		
		@Override
		public void onClick(View v) {
			// Any click first closes and clears an open reply box, whatever the button.
			onGoneEditText();
			switch(v.getId()){
			case R.id.back_image:
				CustomerSaleRecord.this.finish();
				break;
			case R.id.title_layout:
				titleMenu.showMenu(logic.getSiftIdx());
				break;
			case R.id.create_image:
				// Started for a result so that onActivityResult can receive the new record's id.
				startActivityForResult(new Intent(CustomerSaleRecord.this, CreateSaleRecord.class), CreateSaleRecord.request_code);
				break;
			case R.id.calendar_image:
				mCalendarMenu.onShowMenu(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void OnSiftMenuOpen(String menuTag) {
			
		}

		@Override
		public void OnSiftMenuClose(String menuTag) {
			
		}

		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			// The scope choice and the search choice go to separate logic methods.
			logic.onSiftTitle(index);
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
			logic.onSiftTitleSearch(index);
		}

		@Override
		public void onHeadLoading() {
			logic.refreshData();
		}

		@Override
		public boolean onFootComplete() {
			return false;
		}

		@Override
		public void onFootLoading() {
			logic.loadMoreData();
		}

		@Override
		public void onSendMsg(int replyType, int logId, String replyContent,
                              int receiverId, String receiverName) {
			logic.onReply(replyType, logId, replyContent, receiverId, receiverName);
		}

		@Override
		public void onShowMenu() {
			
		}

		@Override
		public void onDismissMenu() {
			
		}

		@Override
		public void onUpdateCalendar(int year, int month, int day,
				boolean isAllDate) {
			logic.onFilterDate(year, month, day, isAllDate);
		}

		/**
		 * Returns false so the list still handles the touch for scrolling and clicks after the
		 * reply box is hidden.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mSendLogic.onGoneEditText();
			return false;
		}
		
	}

}
