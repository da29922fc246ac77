/*
 * Screen for writing a follow-up record: the user picks a type label, enters content, and may add
 * a location and pictures. Submission runs in this order: complete click, judgeInput,
 * picUpload.startUploadPic, then onPicUploadComplete calls mLogic.submit. The server's answer
 * arrives as a JsonClient broadcast of type 201 and goes to submitRet, which closes the screen on
 * success. The receiver is registered in onCreate and unregistered in onDestroy. The image list
 * owned by mLogic is shared by the uploader and the grid adapter.
 */
package com.quadalix.cn.customer.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quadalix.cn.lebelmanager.LebelManager;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.cn.location.LocationMapActivity;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

/**
 * 创建跟进界面
 */
public class CustomerCreateFollow extends MyActivity {

	private TextView follow_type , follow_location ;
	private EditText follow_edit ;

	private LebelManager lebelManager ;
	private LebelPopup lebelPopup ;
	private CustomerCreateFollowLogic mLogic ;

	private MyScrollView myScroll ;

	private ApplyPicAdapter picAdapter ;
	private ApplyPicUpload picUpload ; // 上传图片任务

	private MyReceiver receiver ;

	/**
	 * Caps the content at 500 characters.
	 */
	private final int maxLen = 500;

	/**
	 * The last accepted content, trimmed; this value is submitted, not the raw EditText text.
	 */
	private String follow_str = "" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listens for the JsonClient broadcast that carries the create result.
		receiver = new MyReceiver() ;
		IntentFilter filter = new IntentFilter() ;
		filter.addAction("org.talbenor.data.JsonClient.Action") ;
		registerReceiver(receiver, filter) ;

		View view = View.inflate(this, R.layout.customer_create_follow, null);
		setContentView(view);
		init(view);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 comes from the location picker with coordinates and an address, and
		// missing coordinates read as 0. Any other result is forwarded to the picture uploader.
		if(resultCode == 200){
			double latitude = data.getDoubleExtra("latitude", 0);
			double longitude = data.getDoubleExtra("longitude", 0);
			String address = data.getStringExtra("addressName");
			mLogic.setAddressInfo(longitude, latitude, address);
			follow_location.setText(address);
		}else{
			picUpload.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化
	 */
	private void init(View mainView){

		follow_type = (TextView) findViewById(R.id.follow_type);
		follow_edit = (EditText) findViewById(R.id.follow_edit);
		follow_location = (TextView) findViewById(R.id.follow_location);

		ImageView report_lebel_triangle = (ImageView)findViewById(R.id.follow_lebel_triangle);
		LinearLayout report_lebel_layout = (LinearLayout)findViewById(R.id.follow_lebel_layout);
		ChildGridView report_lebel_grid = (ChildGridView)findViewById(R.id.follow_lebel_grid);

		ImageView report_lebel_arrowImg = (ImageView) findViewById(R.id.follow_arrowImg);

		myScroll = (MyScrollView) findViewById(R.id.myScroll);

		MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);

		MyListener listener = new MyListener() ;

		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.complete_text).setOnClickListener(listener);
		findViewById(R.id.follow_type_layout).setOnClickListener(listener);
		report_lebel_grid.setOnChildScrollListener(listener);
		follow_location.setOnClickListener(listener);
		picGrid.setOnItemClickListener(listener);
		follow_edit.addTextChangedListener(listener);

		lebelManager = new LebelManager() ;
		initLebelData();

		lebelPopup = new LebelPopup(this ,listener ,report_lebel_triangle, report_lebel_layout, report_lebel_grid,
				report_lebel_arrowImg ,lebelManager) ;

		lebelPopup.onShow(false);

		mLogic = new CustomerCreateFollowLogic(this);

		// The uploader and the adapter get the same list from mLogic, so pictures the uploader
		// adds show in the grid once onUpdatePicShowUI calls notifyDataSetChanged.
		picUpload = new ApplyPicUpload(this , mainView , mLogic.getImageUrls() , listener) ;
		picAdapter = new ApplyPicAdapter(this , mLogic.getImageUrls() , 9, picGrid ,
				4);
		picGrid.setAdapter(picAdapter);
	}

	private void initLebelData(){

		lebelManager.clearLebelData() ;

		String[] lebels = getResources().getStringArray(R.array.follow_lebe) ;

		for(int i = 0 , n = lebels.length ; i < n ; i++){
			lebelManager.addLebel(lebels[i]) ;
		}
	}

	class MyListener implements View.OnClickListener ,LebelPopup.LebelSelecteListener ,ChildGridView.OnChildScrollListener ,
			AdapterView.OnItemClickListener ,ApplyPicUpload.ApplyPicInterface, TextWatcher {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden on every click before the click is handled.
			AndroidSystem.getIntent().onHideInputKeyboard(CustomerCreateFollow.this, follow_edit);
			switch (v.getId()) {
			case R.id.back_image:

				finish();

				break;

			case R.id.complete_text:

				// Both the label text and follow_str must be non-empty. Pictures upload first, and
				// the submit follows in onPicUploadComplete.
				if(mLogic.judgeInput(follow_type.getText().toString(), follow_str)){
					picUpload.startUploadPic();
				}

				break;

			case R.id.follow_type_layout:

				lebelPopup.onShow(false);

				break;

			case R.id.follow_location:
				Intent intent = new Intent(CustomerCreateFollow.this, LocationMapActivity.class);
				intent.putExtra("latitude", mLogic.getLatitude());
				intent.putExtra("longitude", mLogic.getLongitude());
				startActivityForResult(intent, 1);
				break;
			}
		}

		@Override
		public void onLebelSelected(int position, String lebel ,boolean isLast) {

			follow_type.setText(lebel);

		}

		@Override
		public void onScroll(boolean isScroll) {

			// The scroll view's isTouchEvent flag is set only while the label grid is scrolling
			// and holds more than 9 labels; otherwise it is cleared.
			if(isScroll && lebelManager.getLebelSize() > 9){

				myScroll.isTouchEvent = true;

			} else{
				myScroll.isTouchEvent = false;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			picUpload.onClickPicItem(position);

		}

		@Override
		public void onPicUploadComplete() {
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

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String str = s.toString();

			// Text over 500 characters is reverted to the last accepted value with the cursor at
			// the end; for example, pasting 600 characters undoes the paste. The setText call
			// fires this callback again with the shorter text, which is then stored. The restored
			// value is trimmed, so surrounding spaces are dropped.
			if (str.length() > maxLen) {

				follow_edit.setText(follow_str);
				follow_edit.setSelection(follow_edit.getText().length());

				TeamToast.getToast(CustomerCreateFollow.this).showToast(R.string.input_limit_tips);

			} else {
				// Whitespace-only input becomes empty here, which judgeInput then rejects.
				follow_str = str.trim();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
				switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
				case 201:

					// A missing result reads as -1, which submitRet treats as failure. The upload
					// dialog is closed before the result is handled.
					int ret = intent.getIntExtra("org.talbenor.data.JsonClient.Result", -1);
					picUpload.cancelDialog();
					mLogic.submitRet(ret);
					break;
				}
			}
		}

	}


}
