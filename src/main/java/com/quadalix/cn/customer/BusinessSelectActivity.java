/*
 * Lets the user pick a business opportunity from a pull-to-refresh list, with a search overlay for
 * filtering. BusinessSelectLogic owns the data and drives this screen back through its protected
 * callbacks: tips visibility, the new/save label, list refreshes, refresh completion and the
 * progress dialog. Tapping the search bar slides the content up 44dp, and only when that animation
 * ends is the overlay shown. The overlay is inflated from a ViewStub on first use, and typing in
 * it filters through the logic into BusinessSearchSelectAdapter. isHeadLoading blocks search, new
 * and list taps while a header refresh runs, and isSearch makes the back key close the overlay
 * instead of leaving the screen.
 */
package com.quadalix.cn.customer;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class BusinessSelectActivity extends MyActivity{

	private TextView no_ret_text, new_text;
	private CustomListView list_view;
	private BusinessSelectLogic mLogic;
	private BusinessSelectAdapter mAdapter;
	private BusinessSearchSelectAdapter mSearchAdapter;
	private ProgressDialog mProgressDialog;
	private LinearLayout data_layout;
	private EditText search_edit;
	private TextView search_null_text;
	private CustomerListener listener;
	private View search_layout;
	private ViewStub search_stub;
	private ListView search_data_list;
	
	/**
	 * True from the moment the slide-up starts until the slide-down starts.
	 */
	private boolean isSearch;
	/**
	 * Set when the header refresh begins and cleared in onRefreshComplete.
	 */
	private boolean isHeadLoading;
	
	public static final int resultCode = 10023;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_select);
		init();
	}

	@Override
	protected void onRestart() {
		// Reloads business data whenever the screen returns from being stopped, so changes made on
		// other screens appear.
		mLogic.onGetBusinessData(false);
		super.onRestart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isExit = false;
		// While searching, back closes the overlay and slides the content back down instead of
		// passing the key on; isExit stays false in that case.
		if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
			onGoneSearchLayout();
			onReturnAnimation();
		}else{
			isExit = super.onKeyDown(keyCode, event);
		}
		
		return isExit;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the logic's receiver before the activity is torn down.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		new_text = (TextView) findViewById(R.id.new_text);
		list_view = (CustomListView) findViewById(R.id.list_view);
		data_layout = (LinearLayout) findViewById(R.id.data_layout);
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		
		title_text.setText(R.string.crm_create_select_bus);
		no_ret_text.setText(R.string.crm_customer_info_opportunity_notips);
		// A transparent selector removes the default pressed highlight from list rows.
		list_view.setSelector(new ColorDrawable(0));
		
		listener = new CustomerListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		new_text.setOnClickListener(listener);
		findViewById(R.id.search_layout).setOnClickListener(listener);
		list_view.setOnItemClickListener(listener);
		list_view.setOnRefreshListner(listener);
		
		// The listener must exist before this point because the dialog reports cancellation to it.
		mProgressDialog = new ProgressDialog(this, listener);
		
		// The logic is created before the adapter, which reads its business list, and initData
		// runs only after the adapter is attached; the header is then shown in its refreshing
		// state.
		mLogic = new BusinessSelectLogic(this);
		mAdapter = new BusinessSelectAdapter(this, mLogic);
		list_view.setAdapter(mAdapter);
		
		mLogic.initData();
		list_view.onRefreshHeadView(true);
	}

	/**
	 * Switches the top-right action label between save and new as the logic requests.
	 */
	protected void onShowNew(boolean isSet){
		if(isSet){
			new_text.setText(R.string.save_text);
		}else{
			new_text.setText(R.string.new_text);
		}
	}
	
	protected void onShowTips(boolean isShow){
		no_ret_text.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onRefreshComplete(){
		isHeadLoading = false;
		list_view.onRefreshComplete();
	}
	
	private void showSoftInput(){
		AndroidSystem.getIntent().onShowInputKeyboard(this, search_edit);
	}
	
	protected void hideSoftInput(){
		AndroidSystem.getIntent().onHideInputKeyboard(this, search_edit);
	}
	
	public void onShowTopAnimation(){		
		// Moves the content from 0 to -44dp over 300ms; fillAfter keeps it at the moved position
		// after the animation finishes.
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, -new PictureLogic().dip2px(this, 44));  
		mAnimation.setDuration(300);  
		mAnimation.setFillAfter(true); 
		data_layout.startAnimation(mAnimation);  
		// The listener's onAnimationEnd opens the search overlay, so the overlay appears only
		// after the slide completes.
		mAnimation.setAnimationListener(listener);
		isSearch = true;
	}
	
	public void onReturnAnimation(){		
		// Runs the reverse of the top animation with no listener, ending back at offset 0.
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, -new PictureLogic().dip2px(this, 44), 0);  
		mAnimation.setDuration(300);  
		mAnimation.setFillAfter(true); 
		data_layout.startAnimation(mAnimation); 
		isSearch = false;
	}
	
	private void onShowSearchLayout(){
		// A ViewStub can be inflated only once, so later calls just make the existing overlay
		// visible again.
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
			
			mSearchAdapter = new BusinessSearchSelectAdapter(this, mLogic);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		
		// Resets the search results with an empty query each time the overlay opens, before
		// focusing the field and raising the keyboard.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	protected void onShowVisibility(int visibility){
		// The search views exist only after the overlay has been inflated once.
		if(search_null_text != null){
			search_null_text.setVisibility(visibility);
		}
	}
	
	private void onGoneSearchLayout(){
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			// Clearing the text also fires onTextChanged, which re-runs the search with an empty
			// query.
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	protected void onNotifySearchDataSetChanged(){
		// mSearchAdapter is created only when the overlay is first inflated.
		mSearchAdapter.notifyDataSetChanged();
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}
	
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}
	
	private class CustomerListener implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListner,
	Animation.AnimationListener, TextWatcher, ProgressDialog.CancelListener{

		@Override
		public void onAnimationEnd(Animation arg0) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.search_layout:
				if(!isHeadLoading){
					onShowTopAnimation();
				}
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				hideSoftInput();
				break;
			case R.id.new_text:
				if(!isHeadLoading){
					mLogic.onNewBusiness();
				}
				break;
			}
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// Clicks are routed by which list sent them, since one listener serves both lists.
			switch (parent.getId()) {
			case R.id.list_view:
				// The list has a refresh header at position 0
				if(!isHeadLoading){
					mLogic.onItemClick(position-1);
				}
				break;
			case R.id.search_data_list:
				// No header is added to the search list, so its position is passed through
				// unchanged.
				mLogic.onSearchItemClick(position);
				break;
			}
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Every keystroke re-filters immediately with the full current text.
			mLogic.onSearchList(arg0.toString());
		}

		@Override
		public void onCancel(String arg0) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onHeadLoading() {
			// The flag is raised before the logic starts loading, so taps are blocked for the
			// whole refresh.
			isHeadLoading = true;
			mLogic.onHeadLoading();
		}
	}
}
