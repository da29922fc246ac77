/*
 * Screen for writing a new sale record with two text fields, each capped at 1000 characters by its
 * own watcher. The back button finishes the screen. The submit button passes both trimmed texts to
 * CreateSaleRecordLogic, which sends the request, receives the answer and sets the result. The
 * logic's receiver is registered in init and unregistered in onDestroy, so logic must exist for
 * the whole life of the screen.
 */
package com.quadalix.cn.customer.salerecord;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quadalix.MyActivity;
import com.quadalix.R;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

public class CreateSaleRecord extends MyActivity {
	
	/**
	 * Request code the list screen uses when it starts this screen; result_code is what the logic
	 * sets after a successful create.
	 */
	public static final int request_code = 209;
	public static final int result_code = 210;
	
	public static final String key_logId = "logId";
	
	private EditText content_1;
	private EditText content_2;
	
	private CreateSaleRecordLogic logic;
	
	private TeamToast toast;
	
	private final int maxLen = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_create_salerecord);
		init();
	}
	
	@Override
	protected void onDestroy() {
		logic.unregisterReceiver();
		super.onDestroy();
	}

	private void init(){
		content_1 = (EditText) this.findViewById(R.id.content_1);
		content_2 = (EditText) this.findViewById(R.id.content_2);
		
		MyListener listener = new MyListener();
		this.findViewById(R.id.back_image).setOnClickListener(listener);
		this.findViewById(R.id.submit_text).setOnClickListener(listener);
		
		content_1.addTextChangedListener(new MyTextWatcher(content_1, maxLen));
		content_2.addTextChangedListener(new MyTextWatcher(content_2, maxLen));
		
		logic = new CreateSaleRecordLogic(this);
		toast = TeamToast.getToast(this);
		logic.registerReceiver();
	}
	
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Every tap hides the keyboard first, using content_1 as the view even when content_2
			// is being edited.
			AndroidSystem.getIntent().onHideInputKeyboard(CreateSaleRecord.this, content_1);
			switch(v.getId()){
			case R.id.back_image:
				CreateSaleRecord.this.finish();
				break;
			case R.id.submit_text:
				String content1 = content_1.getText().toString().trim();
				String content2 = content_2.getText().toString().trim();
				logic.submitRecord(content1, content2);
				break;
			default:
				break;
			}
		}
		
	}
	
	class MyTextWatcher implements TextWatcher {
		
		private EditText et;
		private int maxLen;
		
		public MyTextWatcher(EditText et, int maxLen) {
			this.et = et;
			this.maxLen = maxLen;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Truncates in place: pasting 1005 characters keeps the first 1000, moves the cursor
			// to the end and shows a tip. The setText call fires this method again, but then the
			// length equals maxLen, so it stops there.
			String str = s.toString();
			if(str.length() > maxLen){
				str = str.substring(0, maxLen);
				et.setText(str);
				et.setSelection(et.getText().length());
				toast.showToast(R.string.input_limit_tips);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

}
