/*
 * Shows the list of business opportunities kept by SaleBusinessLogic, with title, stage and date
 * filter menus, pull-to-refresh and a search overlay. init finds the views, creates the logic,
 * then builds the three MenuSift menus and the adapter from the logic's arrays and list, loads the
 * data and starts a header refresh. One inner listener receives clicks, menu events, refresh, item
 * clicks, text changes and animation ends, and sends each to the logic or to the search and
 * animation helpers. The logic updates the screen through the protected onShow and onNotify
 * methods. The flags isHeadLoading and isSearch are shared across these paths.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.business.CreateBusinessActivity;
import com.quadalix.menu.MenuSift;
import com.quadalix.menu.OnMenuSiftListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

/**
 * 商机
 */
public class SaleBusinessActivity extends MyActivity{

	private SaleBusinessLogic mLogic;
	private SaleBusinessAdapter adapter;
	private SaleBusinessSearchAdapter mSearchAdapter;
	private SaleBusinessListener listener;
	
	private TextView title_text;
	private TextView stage_text;
	private TextView date_text;
	private TextView no_ret_text;
	private ViewStub search_stub;
	private ImageView stage_img;
	private ImageView date_img;
	
	private View search_layout;
	private EditText search_edit;
	private ListView search_data_list;
	private TextView search_null_text;
	
	private CustomListView listView;
	private MenuSift titleMenu;
	private MenuSift stageMenu;
	private MenuSift dateMenu;
	private LinearLayout business_layout;
	/**
	 * True from the list's onHeadLoading callback until onRefreshComplete. While it is set, the
	 * no-result hint stays hidden and the search slide-up is skipped.
	 */
	private boolean isHeadLoading;
	/**
	 * Set when the top slides up for search and cleared when it slides back. onKeyDown checks it
	 * to decide whether Back closes the search or the screen.
	 */
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_crm_sale_business);
		this.init();
	}
	
	@Override
	protected void onRestart() {
		mLogic.onRestart();
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While search is open, Back hides the overlay and snaps the top back with duration 0
		// instead of finishing the activity. Returning false skips the superclass handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
			onGoneSearchLayout();
			onReturnAnimation(0);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Results 10051 for request 10050, 10061 for request 10060 (the create screen opened from
		// create_image), or any 10031 result reload the list through the logic with an empty
		// argument. Every other result goes to the logic.
		if((requestCode == 10050 && resultCode == 10051)
				|| (requestCode == 10060 && resultCode == 10061)
				|| resultCode == 10031){
			// 商机列表
			mLogic.onRevGetBusinessInfoByIDList("");
		}else{
			mLogic.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void init(){
		title_text = (TextView) this.findViewById(R.id.title_text);
		stage_text = (TextView) this.findViewById(R.id.stage_text);
		stage_img = (ImageView) this.findViewById(R.id.stage_img);
		date_text = (TextView) this.findViewById(R.id.date_text);
		date_img = (ImageView) this.findViewById(R.id.date_img);
		listView = (CustomListView) this.findViewById(R.id.listView);
		no_ret_text = (TextView) this.findViewById(R.id.no_ret_text);
		ImageView bg = (ImageView) this.findViewById(R.id.bg_image);
		LinearLayout top_layout = (LinearLayout) this.findViewById(R.id.top_layout);
		business_layout = (LinearLayout) this.findViewById(R.id.business_layout);
		search_stub = (ViewStub) this.findViewById(R.id.search_stub);

		listener = new SaleBusinessListener();
		this.findViewById(R.id.back_image).setOnClickListener(listener);
		this.findViewById(R.id.title_layout).setOnClickListener(listener);
		this.findViewById(R.id.create_image).setOnClickListener(listener);
		this.findViewById(R.id.stage_layout).setOnClickListener(listener);
		this.findViewById(R.id.date_layout).setOnClickListener(listener);
		this.findViewById(R.id.search_layout).setOnClickListener(listener);
		listView.setOnRefreshListner(listener);
		listView.setOnItemClickListener(listener);
		// A ColorDrawable of color 0 is transparent, so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));

		// The logic has to exist before the menus and adapter, because they read its arrays and
		// list.
		mLogic = new SaleBusinessLogic(this);
		// The tag strings given here are what the listener matches in its menu callbacks. The
		// title menu gets the logic's search array as an extra section only when isCrmManage is
		// true, and null otherwise.
		titleMenu = new MenuSift(this, this.findViewById(R.id.navigation_layout), bg, (ImageView) this.findViewById(R.id.clue_title_image), 
				mLogic.getBusinessShowArr(), listener, "titleMenu", mLogic.isCrmManage() ? mLogic.getBusSearchArr() : null);
		stageMenu = new MenuSift(this, top_layout, bg, stage_img, mLogic.getStatgeArr(), listener, "stageMenu", null);
		dateMenu = new MenuSift(this, top_layout, bg, date_img, mLogic.getPreProfitDate(), listener, "dateMenu", null);
		adapter = new SaleBusinessAdapter(this, mLogic);
		listView.setAdapter(adapter);
		// Data is loaded only after the adapter is attached, and then the list's header refresh is
		// started.
		mLogic.initData();
		listView.onRefreshHeadView(true);
	}
	
	protected void onShowNotips(boolean isVisibility){
		// The hint shows only when asked for and no header refresh is running. For example, with
		// isHeadLoading true it stays GONE even if isVisibility is true.
		no_ret_text.setVisibility(isHeadLoading || !isVisibility ? View.GONE : View.VISIBLE);
	}
	
	protected void onShowTitle(String text){
		title_text.setText(text);
	}
	
	protected void onShowStage(String text){
		stage_text.setText(text);
	}
	
	protected void onShowStage(int resId){
		stage_text.setText(resId);
	}
	
	protected void onShowDate(String text){
		date_text.setText(text);
	}
	
	protected void onShowDate(int resId){
		date_text.setText(resId);
	}
	
	protected void onRefreshComplete(){
		// Clearing the flag lets onShowNotips and onShowTopAnimation act again.
		isHeadLoading = false;
		listView.onRefreshComplete();
	}
	
	protected void onNotifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	protected void onUpdateText(String[] businessShowArr){
		titleMenu.updateText(businessShowArr);
	}
	
	/**
	 * 显示商机搜索
	 */
	private void onShowSearchLayout(){
		
		// The stub is inflated once, on first use, and later calls only make the layout visible.
		// Listeners and the search adapter are wired only during that inflation.
		if(search_layout != null){
			search_layout.setVisibility(View.VISIBLE);
		}else{
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);
			search_edit.addTextChangedListener(listener);
			search_layout.setOnClickListener(listener);
			mSearchAdapter = new SaleBusinessSearchAdapter(this, mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		
		// Each time the overlay opens, the logic runs a search with an empty query, and then the
		// field takes focus and the keyboard opens.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		this.showSoftInput();
	}
	
	protected void onShowVisibility(int visibility){
		// search_null_text and mSearchAdapter stay null until the stub is inflated, so these
		// callbacks do nothing before the first search.
		if(search_null_text != null){
			search_null_text.setVisibility(visibility);
		}
	}
	
	protected void onNotifySearchDataSetChanged(){
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	
	private void showSoftInput(){
		// Both keyboard helpers pass title_text as the view to act on.
		AndroidSystem.getIntent().onShowInputKeyboard(this, title_text);
	}
	
	protected void hideSoftInput(){
		AndroidSystem.getIntent().onHideInputKeyboard(this, title_text);
	}
	
	/**
	 * 顶部移动动画
	 */
	public void onShowTopAnimation() {
		// The slide-up is skipped during a header refresh. It moves business_layout up 44dp over
		// 200 ms and holds the end position, and the listener's onAnimationEnd then opens the
		// search overlay.
		if (!isHeadLoading) {
			Animation mAnimation = new TranslateAnimation(0F, 0F, 0F, -new PictureLogic().dip2px(this, 44f));
			mAnimation.setDuration(200);
			mAnimation.setFillAfter(true);
			business_layout.startAnimation(mAnimation);
			mAnimation.setAnimationListener(listener);
			isSearch = true;
		}
	}
	
	/**
	 * 顶部返回动画
	 */
	public void onReturnAnimation(long duration) {
		// Reverses the slide from -44dp to 0. Back and a picked search result use duration 0 to
		// jump at once, while cancel uses 200 ms. No listener is attached, so this animation does
		// not reopen search.
		Animation mAnimation = new TranslateAnimation(0F, 0F, -new PictureLogic().dip2px(this, 44f), 0F);
		mAnimation.setDuration(duration);
		mAnimation.setFillAfter(true);
		business_layout.startAnimation(mAnimation);
		isSearch = false;
	}
	
	/**
	 * 隐藏搜索布局
	 */
	private void onGoneSearchLayout(){
		
		// Does nothing if the overlay was never inflated. Clearing the text fires the text
		// watcher, which runs the search again with an empty query.
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			this.hideSoftInput();
		}
	}
	
	/**
	 * One object handles every callback for the activity. Clicks are routed by view id, and menu
	 * events by the tag strings set in init.
	 */
	class SaleBusinessListener implements View.OnClickListener,OnMenuSiftListener,OnRefreshListner,AdapterView.OnItemClickListener,TextWatcher,Animation.AnimationListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back_image:
				
				SaleBusinessActivity.this.finish();
				
				break;
			case R.id.title_layout:
				
				// The logic's current screen type is passed in when the title menu is shown.
				titleMenu.showMenu(mLogic.getScreenType());
				
				break;
			case R.id.cancel_text:
				
				onGoneSearchLayout();
				onReturnAnimation(200);
				
				break;
			case R.id.search_layout:
				
				onShowTopAnimation();
				
				break;
			case R.id.create_image:
				
				Intent intent = new Intent(SaleBusinessActivity.this,CreateBusinessActivity.class);
				// Request code 10060 pairs with result 10061 in onActivityResult, which reloads
				// the list.
				startActivityForResult(intent, 10060);
				
				break;
			case R.id.stage_layout:
				
				stageMenu.showMenu();
				
				break;
			case R.id.date_layout:
				
				dateMenu.showMenu();

				break;

			default:
				break;
			}
			
		}

		@Override
		public void OnSiftMenuOpen(String menuTag) {
			// Opening the stage or date menu turns its text and arrow blue, and closing it turns
			// them gray again. The title menu tag changes nothing here.
			if(menuTag.equals("stageMenu")){
				stage_text.setTextColor(getResources().getColor(R.color.text_3ab5ee));
				stage_img.setImageResource(R.drawable.triangle_blue);
			} else if(menuTag.equals("dateMenu")){
				date_text.setTextColor(getResources().getColor(R.color.text_3ab5ee));
				date_img.setImageResource(R.drawable.triangle_blue);
			}
		}

		@Override
		public void OnSiftMenuClose(String menuTag) {
			if(menuTag.equals("stageMenu")){
				stage_text.setTextColor(getResources().getColor(R.color.text_787878));
				stage_img.setImageResource(R.drawable.triangle_gray);
			} else if(menuTag.equals("dateMenu")){
				date_text.setTextColor(getResources().getColor(R.color.text_787878));
				date_img.setImageResource(R.drawable.triangle_gray);
			}
		}

		@Override
		public void OnSiftMenuSeletcted(String menuTag, int index) {
			if(menuTag.equals("titleMenu")){
				mLogic.onSiftTitle(index);
			} else if(menuTag.equals("stageMenu")){
				mLogic.onSiftStage(index);
			} else if(menuTag.equals("dateMenu")){
				mLogic.onSiftDate(index);
			}
		}

		@Override
		public void OnSiftMenuSearchSeletcted(String menuTag, int index) {
			if(menuTag.equals("titleMenu")){
				// Only the title menu was given a search section, so other tags are ignored.
				mLogic.onSiftTitleSearch(index);
			}
		}

		@Override
		public void onHeadLoading() {
			// The flag is set before the logic starts loading, so the hint and the slide-up stay
			// blocked until onRefreshComplete.
			isHeadLoading = true;
			mLogic.onHeadLoading();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tapped search result goes to onItemClickSearch. After 300 ms the top snaps back
			// and the overlay hides.
			if(parent.getId() == R.id.search_data_list){
				mLogic.onItemClickSearch(position);
				parent.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onReturnAnimation(0);
						onGoneSearchLayout();
					}
				}, 300);
			}else{
				// The main list's refresh header holds position 0, so the business index is one
				// less. For example, position 1 becomes index 0.
				mLogic.onItemClick(position - 1);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each text change reruns the search with the full current text.
			mLogic.onSearchList(s.toString());
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the slide-up animation from onShowTopAnimation gets this listener, so this
			// callback opens search only after that animation ends.
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
	}
	
}
