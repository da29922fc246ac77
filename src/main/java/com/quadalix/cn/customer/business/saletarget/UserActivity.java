/*
 * Shows a list of departments and staff supplied by UserLogic through UserAdapter, with a search
 * overlay that is inflated from a ViewStub on first use. Tapping the search row slides the whole
 * layout up by 44dp. When that slide ends, the search layout appears, its results reset and the
 * keyboard opens; cancel or back hides it and slides the layout back down. One LeaderUserListener
 * handles clicks, the slide's end, typing and item clicks. UserLogic registers its receiver during
 * onCreate and unregisters it in onDestroy.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;

import org.talbenor.logic.PictureLogic;

public class UserActivity extends MyActivity{
	
	public static final String USER_STRING = "UserId";
	
	public static final int resultCode = 1000;
	
	private TextView track_tilte_text;
	private LinearLayout track_layout;
	private TextView search_null_text;
	private ViewStub search_stub;
	private View search_layout;
	
	private ListView depart_data_list;
	private ListView search_data_list;
	private EditText search_edit;
	
	private LeaderUserListener listener;
	private UserAdapter mAdapter;
	private SearchAdapter mSearchAdapter;
	private UserLogic mLogic;
	
	/**
	 * Set by onShowTopAnimation and cleared by onReturnAnimation; while true, back closes the
	 * search instead of leaving the activity.
	 */
	private boolean isSearch;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
			// While searching, super is not called, so back only closes the overlay and the
			// activity stays open.
			if(keyCode == KeyEvent.KEYCODE_BACK && isSearch){
				onGoneSearchLayout();
				onReturnAnimation();
				result = false;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
			return result;
	}

	@Override
	protected void onDestroy() {
		
		// Pairs with the onRegisterReceiver call made in init.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		init();
	}

	private void init(){
		listener = new LeaderUserListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		
		track_layout = (LinearLayout) findViewById(R.id.track_layout);
		track_tilte_text = (TextView) findViewById(R.id.track_tilte_text);
		search_stub = (ViewStub)findViewById(R.id.search_stub);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		
		track_tilte_text.setText(R.string.business_leader_user);
		
		// mLogic must exist before the adapter is attached, because the adapter's getCount reads
		// mLogic's tree data.
		mLogic = new UserLogic(this);
		mAdapter = new UserAdapter(UserActivity.this, mLogic, depart_data_list);
		depart_data_list.setAdapter(mAdapter);
		
		depart_data_list.setOnItemClickListener(listener);
		
		mLogic.onRegisterReceiver();
		mLogic.initData();
	}
	
	private void showSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(search_edit, InputMethodManager.SHOW_FORCED);
	}
	
	protected void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onChangedGroupView(){
		mAdapter.onChangedGroupView();
	}
	
	/**
	 * mSearchAdapter is only created when the search stub is first inflated, so before that this
	 * does nothing.
	 */
	protected void onNotifySearchDataSetChanged(){
		if(mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onSetFirstSelection(){
		depart_data_list.setSelection(0);
	}
	
	/**
	 * search_null_text is null until the search stub is inflated, so calls made before then are
	 * ignored.
	 */
	protected void onShowVisibility(int Visibility){
		if(search_null_text != null){
			search_null_text.setVisibility(Visibility);
		}
	}
	
	public void onShowTopAnimation() {
		// Moves the layout from 0 to minus 44dp (converted to pixels) over 300ms; fillAfter keeps
		// it shifted, and the listener's onAnimationEnd then opens the search layout.
		Animation translateAnimation = new TranslateAnimation(0f,0,0f,-new PictureLogic().dip2px(this, 44));
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		
		translateAnimation.setAnimationListener(listener);
		
		isSearch = true;
	}
	
	public void onReturnAnimation(){
		// Reverse slide from minus 44dp back to 0; no listener is attached, so nothing runs when
		// it ends.
		Animation translateAnimation = new TranslateAnimation(0f,0,-new PictureLogic().dip2px(this, 44),0f);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		isSearch = false;
	}
	
	private void onGoneSearchLayout(){
		// The search views are all assigned together on first inflation, so this one check also
		// covers search_edit and search_null_text.
		if(search_layout != null){
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}
	
	private void onShowSearchLayout(){
		// A ViewStub can be inflated only once, so later calls just make the kept view visible
		// again.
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
		
			// A transparent selector removes the pressed highlight from search rows.
			search_data_list.setSelector(new ColorDrawable(0));
			mSearchAdapter = new SearchAdapter(UserActivity.this, mLogic.getSearchList(), mLogic, search_data_list);
			search_data_list.setAdapter(mSearchAdapter);
		
			search_data_list.setOnItemClickListener(listener);
		}
		
		// Runs on every opening: clears the results to the empty query, then focuses the field
		// before forcing the keyboard onto it.
		mLogic.onSearchList("");
		search_edit.requestFocus();
		showSoftInput();
	}
	
	class LeaderUserListener implements View.OnClickListener,Animation.AnimationListener,TextWatcher,AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			
			case R.id.back_image:
				
				finish();
				
				break;
			case R.id.cancel_text:
				
				onGoneSearchLayout();
				
				onReturnAnimation();
				
				break;
			}
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Text changes made while the field lacks focus are not passed to mLogic.
			if(search_edit != null && search_edit.hasFocus()){
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch(arg0.getId()){
			case R.id.depart_data_list:
				
				// Positions 0 and 1 are ignored and later positions are shifted by two; for
				// example, tapping position 5 calls onItemClick(3).
				if(arg2 - 2 >= 0){
					mLogic.onItemClick(arg2 - 2);
				}
				
				break;
			case R.id.search_data_list:
				
				// Search rows have no header, so the position is passed unchanged.
				mLogic.onSearchItemClick(arg2);
				
				break;
			}
		}
		
	}
}
