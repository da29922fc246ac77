/*
 * Screen for writing one follow-up record: the user picks a customer, a follow type label, an
 * optional map location and pictures, and types up to 500 characters of text. Pressing complete
 * first has CreateFollowRecordLogic validate the input. ApplyPicUpload then uploads the pictures,
 * and its completion callback asks the logic object to send the record. The logic object owns the
 * image URL list, which both picture helpers share. It also listens for the server reply, closes
 * the upload dialog and, on success, finishes this activity with resultCode_create.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.pic.ApplyPicAdapter;
import com.quadalix.cn.apply.pic.ApplyPicUpload;
import com.quadalix.cn.customer.business.CustomerSelectActivity;
import com.quadalix.cn.lebelmanager.LebelManager;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.system.AndroidSystem;

public class CreateFollowRecord extends MyActivity{
	
	/**
	 * Intent extra holding a preselected customer id. CreateFollowRecordLogic reads it with a
	 * default of 0, which judgeInput treats as no customer chosen.
	 */
	public static final String Key_ctmId = "ctmId";
	/**
	 * Request code under which CustomerFollowRecord starts this screen.
	 */
	public static final int requestCode_create = 64001; 
	/**
	 * Result the logic object sets after the server reply reports success.
	 */
	public static final int resultCode_create = 64002; 
	
	private CreateFollowRecordLogic mLogic;
	
	private LebelManager lebelManager;
	private LebelPopup lebelPopup;
	
	private TextView ctm_text;
	private TextView follow_type;
	private TextView follow_location;
	private EditText follow_edit;
	
	private ApplyPicAdapter picAdapter;
	private ApplyPicUpload picUpload;
	
	private MyScrollView myScroll;
	
	private final int maxLen = 500;
	/**
	 * Last accepted note text, trimmed. Validation and submission read this instead of the raw
	 * EditText contents.
	 */
	private String follow_str = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = View.inflate(this, R.layout.activity_create_follow_record, null);
		setContentView(mainView);
		init(mainView);
	}
	
	protected void onDestroy() {
		
		// Pairs with registerReceiver in init, so the receiver is removed when the activity goes
		// away.
		mLogic.unregisterReceiver();
		
		super.onDestroy();
	}
	
	/**
	 * Both child screens are started with request code 1, so the branch is chosen by resultCode.
	 * 200 carries latitude, longitude and addressName, 10085 carries customer_id, and anything
	 * else goes to the picture uploader.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 200){
			double latitude = data.getDoubleExtra("latitude", 0);
			double longitude = data.getDoubleExtra("longitude", 0);
			String address = data.getStringExtra("addressName");
			// setAddressInfo takes longitude first, the reverse of the order the extras are read.
			mLogic.setAddressInfo(longitude, latitude, address);
			follow_location.setText(address);
		}else if(resultCode == 10085 && data != null){
			int customer_id = data.getIntExtra("customer_id", 0);
			mLogic.setCustomerId(customer_id);
		}else{
			picUpload.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	private void init(View mainView){
		
		ctm_text = (TextView) findViewById(R.id.ctm_text);
		follow_type = (TextView) findViewById(R.id.follow_type);
		follow_edit = (EditText) findViewById(R.id.follow_edit);
		follow_location = (TextView) findViewById(R.id.follow_location);
		
		ImageView report_lebel_triangle = (ImageView) findViewById(R.id.follow_lebel_triangle);
		LinearLayout report_lebel_layout = (LinearLayout) findViewById(R.id.follow_lebel_layout);
		ChildGridView report_lebel_grid = (ChildGridView) findViewById(R.id.follow_lebel_grid);
		ImageView report_lebel_arrowImg = (ImageView) findViewById(R.id.follow_arrowImg);
		myScroll = (MyScrollView) findViewById(R.id.myScroll);
		
		MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);
		
		MyListener listener = new MyListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
		findViewById(R.id.ctm_layout).setOnClickListener(listener);
		findViewById(R.id.follow_type_layout).setOnClickListener(listener);
		
		report_lebel_grid.setOnChildScrollListener(listener);
		follow_location.setOnClickListener(listener);
		picGrid.setOnItemClickListener(listener);
		follow_edit.addTextChangedListener(listener);
		
		// The label list must be filled before LebelPopup is built from this manager.
		lebelManager = new LebelManager();
		initLebelData();
		
		lebelPopup = new LebelPopup(this, listener, report_lebel_triangle, report_lebel_layout, 
				report_lebel_grid, report_lebel_arrowImg, lebelManager);
		lebelPopup.onShow(false);
		
		// Must come after ctm_text is looked up, because the constructor calls setCustomerId,
		// which writes the customer name into ctm_text.
		mLogic = new CreateFollowRecordLogic(this);
		mLogic.registerReceiver();
		
		// Uploader and adapter get the same list from the logic object, so pictures the uploader
		// adds appear once onUpdatePicShowUI calls notifyDataSetChanged.
		picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), listener); 
		picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 9, picGrid, 4);
		picGrid.setAdapter(picAdapter);
		
	}
	
	/**
	 * Clears any previous labels, then adds the follow_lebe string array entries in array order.
	 */
	private void initLebelData(){
		lebelManager.clearLebelData();
		String[] lebels = getResources().getStringArray(R.array.follow_lebe);
		for(int i=0; i< lebels.length; i++){
			lebelManager.addLebel(lebels[i]);
		}
	}
	
	protected void showCtmName(String name){
		ctm_text.setText(name);
	}
	
	public void cancelUploadDialog(){
		picUpload.cancelDialog();
	}
	
	class MyListener implements View.OnClickListener, LebelPopup.LebelSelecteListener, ChildGridView.OnChildScrollListener,
		AdapterView.OnItemClickListener, ApplyPicUpload.ApplyPicInterface, TextWatcher{

		@Override
		public void onClick(View v) {
			
			// Keyboard is hidden on every click, before the switch, whatever view was tapped.
			AndroidSystem.getIntent().onHideInputKeyboard(CreateFollowRecord.this, follow_edit);
			
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
				
			case R.id.complete_text:
				// Upload starts only with a customer, a type label and non-empty text present;
				// otherwise judgeInput shows a toast and nothing is sent.
				if(mLogic.judgeInput(follow_type.getText().toString(), follow_str))
					picUpload.startUploadPic();
				break;
				
			case R.id.ctm_layout:
				Intent ctmIntent = new Intent(CreateFollowRecord.this, CustomerSelectActivity.class);
				ctmIntent.putExtra("is_from_fr", true);
				ctmIntent.putExtra("customer_id", mLogic.getCustomer_id());
				startActivityForResult(ctmIntent, 1);
				break;
				
			case R.id.follow_type_layout:
				lebelPopup.onShow(false);
				break;
				
			case R.id.follow_location:
				Intent intent = new Intent(CreateFollowRecord.this, LocationMapActivity.class);
				intent.putExtra("latitude",mLogic.getLatitude());
				intent.putExtra("longitude",mLogic.getLongitude());
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}

		@Override
		public void onLebelSelected(int position, String lebel,
				boolean isLast) {
			follow_type.setText(lebel);
		}

		@Override
		public void onScroll(boolean isScroll) {
			// True only while the label grid reports scrolling and there are more than nine
			// labels; with nine or fewer it stays false.
			myScroll.isTouchEvent = isScroll && lebelManager.getLebelSize() > 9;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			picUpload.onClickPicItem(position);
		}

		@Override
		public void onPicUploadComplete() {
			// Runs after the pictures are uploaded and sends the record with the current type
			// label and the trimmed text.
			mLogic.submit(follow_type.getText().toString(), follow_str);
		}

		@Override
		public void onUpdatePicShowUI() {
			picAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Over 500 characters, the edit is undone by restoring follow_str with the cursor at its
		 * end. For example, a paste reaching 510 characters puts back the previous accepted text
		 * and shows a limit toast. Otherwise the trimmed text becomes follow_str.
		 */
		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			
			String content = str.toString();
			
			if(content.length() > maxLen){
				// setText fires onTextChanged again with the shorter accepted text, which then
				// takes the else branch.
				follow_edit.setText(follow_str);
				follow_edit.setSelection(follow_edit.getText().length());
				mLogic.showToast(R.string.input_limit_tips);
			}else {
				follow_str = content.trim();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
}
