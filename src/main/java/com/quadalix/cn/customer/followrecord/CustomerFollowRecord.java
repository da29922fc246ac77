/*
 * Statistics screen for follow-up records. It shows a pie chart and, for five contact kinds, a
 * record count and a customer count. CustomerFollowRecordLogic does the filtering and calls back
 * into the protected show methods; this activity builds views and menus and forwards user choices
 * to it. A date menu is always built, while a title menu fed by getRecordSift and
 * getRecordSearchSift exists only when judgeIsManager is true. New records are created by starting
 * CreateFollowRecord for a result, which goes to the logic.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.PieView;

/*
 * 跟进记录界面
 */
public class CustomerFollowRecord extends MyActivity {
	
	/**
	 * Created in init; every handler and activity result goes through it.
	 */
	private CustomerFollowRecordLogic logic;
	
	// UI
	private PieView pieView;
	/**
	 * titleMenu stays null for non-managers, who also never get the title_layout click listener
	 * that opens it.
	 */
	private MenuSift titleMenu, dateMenu;

	private TextView title_text, date_text;
	private TextView num_text_visit, ctm_text_visit;
	private TextView num_text_phone, ctm_text_phone;
	private TextView num_text_email, ctm_text_email;
	private TextView num_text_sms, ctm_text_sms;
	private TextView num_text_quick, ctm_text_quick;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_customer_follow_record);
		init();
	}
	
	protected void onDestroy() {
		logic.unregisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * Every result, including the one from CreateFollowRecord, is passed to the logic unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		logic.onActivityResult(requestCode, resultCode, data);
	}
	
	// 初始化UI
	private void init() {

		RelativeLayout top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		ImageView title_img = (ImageView) findViewById(R.id.title_img);
		date_text = (TextView) findViewById(R.id.date_text);
		pieView = (PieView) findViewById(R.id.pieView);

		num_text_visit = (TextView) findViewById(R.id.num_text_visit);
		ctm_text_visit = (TextView) findViewById(R.id.ctm_text_visit);
		num_text_phone = (TextView) findViewById(R.id.num_text_phone);
		ctm_text_phone = (TextView) findViewById(R.id.ctm_text_phone);
		num_text_email = (TextView) findViewById(R.id.num_text_email);
		ctm_text_email = (TextView) findViewById(R.id.ctm_text_email);
		num_text_sms = (TextView) findViewById(R.id.num_text_sms);
		ctm_text_sms = (TextView) findViewById(R.id.ctm_text_sms);
		num_text_quick = (TextView) findViewById(R.id.num_text_quick);
		ctm_text_quick = (TextView) findViewById(R.id.ctm_text_quick);

		ImageView bg_image = (ImageView) findViewById(R.id.bg_image);
		
		Mylistener listener = new Mylistener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.create_image).setOnClickListener(listener);
		findViewById(R.id.calendar_image).setOnClickListener(listener);

		findViewById(R.id.visit_layout).setOnClickListener(listener);
		findViewById(R.id.phone_layout).setOnClickListener(listener);
		findViewById(R.id.email_layout).setOnClickListener(listener);
		findViewById(R.id.sms_layout).setOnClickListener(listener);
		findViewById(R.id.quick_layout).setOnClickListener(listener);
		
		logic = new CustomerFollowRecordLogic(this);
		
		// Tags "dateMenu" and "titleMenu" must match the strings tested in OnSiftMenuSeletcted,
		// since that is how a selection is routed. The date menu gets no search entries.
		dateMenu = new MenuSift(this, top_layout, bg_image, null,
				logic.getDateArr(), listener, "dateMenu", null);
		
		// Managers start with sift entry 0 as title and a visible dropdown image; others get entry
		// 1 and a hidden image.
		if(logic.judgeIsManager()){
			setTitleStr(logic.getRecordSift()[0]);
			title_img.setVisibility(View.VISIBLE);
			findViewById(R.id.title_layout).setOnClickListener(listener);
			titleMenu = new MenuSift(this, top_layout, bg_image, title_img,
					logic.getRecordSift(), listener, "titleMenu", logic.getRecordSearchSift());
		}else{
			setTitleStr(logic.getRecordSift()[1]);
			title_img.setVisibility(View.GONE);
		}
		
		// Registered before the first date filter is applied, and removed again in onDestroy.
		logic.registerReceiver();
		
		// Applies date entry 0 as the starting filter.
		logic.onSiftDate(0);
		
		// All five categories show zero counts until the logic supplies figures.
		showVisitData(0, 0);
		showPhoneData(0, 0);
		showEmailData(0, 0);
		showSmsData(0, 0);
		showQuickData(0, 0);
		
	}
	
	// 设置title
	protected void setTitleStr(String title){
		title_text.setText(title);
	}
	
	// 显示饼状图
	protected void showPieData(int[] colors, long[] values) {
		// Colors and values go to the pie view as parallel arrays.
		pieView.setData(colors, values);
	}
	
	protected void showVisitData(int num_Visit, int ctm_Visit){
		num_text_visit.setText(num_Visit+"");
		// relationship_text is formatted with the customer count as its one argument.
		ctm_text_visit.setText(getString(R.string.relationship_text,ctm_Visit));
	}
	
	protected void showPhoneData(int num_phone, int ctm_phone){
		num_text_phone.setText(num_phone+"");
		ctm_text_phone.setText(getString(R.string.relationship_text,ctm_phone));
	}
	
	protected void showEmailData(int num_email, int ctm_email){
		num_text_email.setText(num_email+"");
		ctm_text_email.setText(getString(R.string.relationship_text,ctm_email));
	}
	
	protected void showSmsData(int num_sms, int ctm_sms){
		num_text_sms.setText(num_sms+"");
		ctm_text_sms.setText(getString(R.string.relationship_text,ctm_sms));
	}
	
	protected void showQuickData(int num_quick, int ctm_quick){
		num_text_quick.setText(num_quick+"");
		ctm_text_quick.setText(getString(R.string.relationship_text,ctm_quick));
	}
	
	// 设置日期
	protected void showDate(String date) {
		date_text.setText(date);
	}
	
	// 事件监听
	class Mylistener implements View.OnClickListener, OnMenuSiftListener {

		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.back_image: // 关闭当前界面
				finish();
				break;
				
			case R.id.title_layout:	
				// Opens at the logic's current sift index. This click is wired only for managers,
				// so titleMenu is set here.
				titleMenu.showMenu(logic.getSiftIdx());
				break;
				
			case R.id.create_image:{ // 新建一个跟进记录
				Intent intent = new Intent(CustomerFollowRecord.this, CreateFollowRecord.class);
				// No Key_ctmId extra is passed, so the new record starts without a customer.
				startActivityForResult(intent, CreateFollowRecord.requestCode_create);
			}
			break;
			
			case R.id.calendar_image: // 选择日期
				dateMenu.showMenu(logic.getDateIdx());
				break;

			case R.id.visit_layout: // 分析拜访沟通数据
				// Detail codes 1 to 5 follow the layouts: visit, phone, email, SMS, quick.
				logic.onGotoCheckDetail(1);
				break;

			case R.id.phone_layout: // 分析电话数据
				logic.onGotoCheckDetail(2);
				break;

			case R.id.email_layout: // 分析邮件数据
				logic.onGotoCheckDetail(3);
				break;

			case R.id.sms_layout: // 分析消息数据
				logic.onGotoCheckDetail(4);
				break;

			case R.id.quick_layout: // 分析即时沟通数据
				logic.onGotoCheckDetail(5);
				break;

			default:
				break;
			}
		}
		
		public void OnSiftMenuOpen(String menuTag) {
		}

		public void OnSiftMenuClose(String menuTag) {
		}

		/**
		 * A tag matching neither menu is ignored.
		 */
		public void OnSiftMenuSeletcted(String menuTag, int siftItem) {
			if (menuTag.equals("dateMenu"))
				logic.onSiftDate(siftItem);
			else if(menuTag.equals("titleMenu"))
				logic.onSiftTitle(siftItem);
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
			// Forwarded whatever the tag, since only the title menu is given search entries.
			logic.onSiftTitleSearch(index);
		}

	}

}
