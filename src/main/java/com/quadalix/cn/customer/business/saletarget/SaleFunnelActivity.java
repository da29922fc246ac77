/*
 * Shows one sales funnel as five stage amounts, a total, the completed amount and a weighted
 * expected profit, for a chosen year, month or period and a chosen scope of staff or departments.
 * The activity only binds views and routes input. SaleFunnelLogic does the data work and calls
 * back the protected onShow and progress methods. One inner listener takes clicks, dialog cancels
 * and menu events, and tells the menus apart by their tag strings. init must build mLogic before
 * the menus, because they read its label arrays, and must call initData last, because initData
 * calls back into views that must already be bound.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;

import java.text.DecimalFormat;
import java.text.Format;

public class SaleFunnelActivity extends MyActivity {

	private TextView year_text;
	private TextView month_text;
	private ImageView year_img;
	private ImageView month_img;
	/**
	 * Five stage views in funnel order, so index i shows the value passed as money i to
	 * onShowMoney.
	 */
	private TextView[] moneyArr;

	private TextView total_text;
	private TextView complet_text;
	private TextView pre_profit_text;
	private TextView title_text;

	private SaleFunnelLogic mLogic;
	private ProgressDialog mProgressDialog;

	private MenuSift yearMenu;
	private MenuSift monthMenu;
	private MenuSift titleMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_funnel);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the staff and department pickers, which the logic starts with request code
		// 1, are handed straight to the logic.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The logic registers its receiver in initData, so this depends on init having run. The
		// logic also shuts down its worker thread here.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_text);
		ImageView title_img = (ImageView) findViewById(R.id.title_img);
		ImageView bg_image = (ImageView) findViewById(R.id.bg_image);

		year_text = (TextView) findViewById(R.id.year_text);
		year_img = (ImageView) findViewById(R.id.year_image);
		month_text = (TextView) findViewById(R.id.month_text);
		month_img = (ImageView) findViewById(R.id.month_image);

		moneyArr = new TextView[]{
				(TextView) findViewById(R.id.item_money_1),
				(TextView) findViewById(R.id.item_money_2),
				(TextView) findViewById(R.id.item_money_3),
				(TextView) findViewById(R.id.item_money_4),
				(TextView) findViewById(R.id.item_money_5)};

		total_text = (TextView) findViewById(R.id.target_total_text);
		complet_text = (TextView) findViewById(R.id.target_complet_text);
		pre_profit_text = (TextView) findViewById(R.id.target_pre_profit_text);

		SaleFunnelListener listener = new SaleFunnelListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.year_layout).setOnClickListener(listener);
		findViewById(R.id.month_layout).setOnClickListener(listener);
		mLogic = new SaleFunnelLogic(this);
		mProgressDialog = new ProgressDialog(this, listener);

		// The tags "yearMenu", "monthMenu" and "titleMenu" are matched by string in the listener,
		// so a renamed tag must change in both places.
		yearMenu = new MenuSift(this, findViewById(R.id.top_layout2), bg_image, year_img, mLogic.getSale_year(), listener, "yearMenu", null);
		monthMenu = new MenuSift(this, findViewById(R.id.top_layout2), bg_image, month_img, mLogic.getSale_month(), listener, "monthMenu", null);
		titleMenu = new MenuSift(this, findViewById(R.id.top_layout), bg_image, title_img, mLogic.getTitleFilter(), listener, "titleMenu", mLogic.getTitleFilterSearch());
		// Only managers get a clickable title menu to change the scope. Other users keep the title
		// that initData sets.
		if(mLogic.judgeIsManager()){
			title_img.setVisibility(View.VISIBLE);
			findViewById(R.id.title_layout).setOnClickListener(listener);
		}else{
			title_img.setVisibility(View.GONE);
		}
		mLogic.initData();
	}

	protected void onShowTitle(String title) {
		title_text.setText(title);
	}

	/**
	 * Each amount is formatted with "#,##0", which groups thousands and drops decimals by
	 * rounding, so 1234567.8 shows as "1,234,567" with rounding up to "1,234,568". With every
	 * stage at 1000, the total is 5,000, the completed amount is 1,000, and the expected profit is
	 * 100+300+500+800+1000 = 2,700.
	 */
	protected void onShowMoney(double money0, double money1, double money2, double money3, double money4){
		Format mFormat = new DecimalFormat("#,##0");
		moneyArr[0].setText(mFormat.format(money0));
		moneyArr[1].setText(mFormat.format(money1));
		moneyArr[2].setText(mFormat.format(money2));
		moneyArr[3].setText(mFormat.format(money3));
		moneyArr[4].setText(mFormat.format(money4));
		// The total counts all five stages, while the completed figure is only the last stage.
		total_text.setText(mFormat.format(money0 + money1 + money2 + money3 + money4));
		complet_text.setText(mFormat.format(money4));
		// expected profit weights each funnel stage by its closing probability
		pre_profit_text.setText(mFormat.format(0.1 * money0 + 0.3 *money1 + 0.5 * money2 + 0.8 * money3 + money4));
	}

	protected void onShowYear(String year){
		year_text.setText(year);
	}
	
	protected void onShowMonth(String month){
		month_text.setText(month);
	}
	
	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.get_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	/**
	 * A single object serves three callback roles, so each role must tell its sources apart by
	 * view id or by menu tag.
	 */
	private class SaleFunnelListener implements View.OnClickListener, ProgressDialog.CancelListener, OnMenuSiftListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.title_layout:
				// The current scope code is passed as the selected index. After a staff or
				// department pick, that code is negative.
				titleMenu.showMenu(mLogic.getScreenType());
				break;
			case R.id.year_layout:
				yearMenu.showMenu(mLogic.getYearIdx());
				break;
			case R.id.month_layout:
				monthMenu.showMenu(mLogic.getMonthIdx());
				break;
			}

		}

		@Override
		public void onCancel(String tag) {
			// The tag is ignored. Cancelling only dismisses the dialog and does not touch the
			// logic.
			mProgressDialog.cancelDialog();
		}

		@Override
		public void OnSiftMenuOpen(String menuTag) {
			if(menuTag.equals("yearMenu")){
				year_text.setTextColor(getResources().getColor(R.color.text_3ab5ee));
				year_img.setImageResource(R.drawable.triangle_blue);
			}else if(menuTag.equals("monthMenu")){
				month_text.setTextColor(getResources().getColor(R.color.text_3ab5ee));
				month_img.setImageResource(R.drawable.triangle_blue);
			}
		}

		@Override
		public void OnSiftMenuClose(String menuTag) {
			if(menuTag.equals("yearMenu")){
				year_text.setTextColor(getResources().getColor(R.color.text_787878));
				year_img.setImageResource(R.drawable.triangle_gray);
			}else if(menuTag.equals("monthMenu")){
				month_text.setTextColor(getResources().getColor(R.color.text_787878));
				month_img.setImageResource(R.drawable.triangle_gray);
			}
		}
		
		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			if(menuTag.equals("yearMenu")){
				mLogic.onDateYear(index);
			}else if(menuTag.equals("monthMenu")){
				mLogic.onDateMonth(index);
			}else if(menuTag.equals("titleMenu")){
				mLogic.onSiftTitle(index);
			}
		}
		
		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index){
			// The menuTag is not checked here, so every search selection goes to the title search
			// handler.
			mLogic.onSiftTitleSearch(index);
		}
 	}

}
