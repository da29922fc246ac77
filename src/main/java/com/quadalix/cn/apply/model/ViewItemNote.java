/*
 * Editable one-line note item inside a form. The constructor adds the row and stores the item's
 * title, key, required flag and length limit. putJsonValue and parserJsonValue move the
 * URL-encoded text to and from JSON under uploadKey. isNotNull checks that a required field is
 * filled. The TextWatcher callbacks cut input to the length limit.
 */
package com.quadalix.cn.apply.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadalix.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.TextLogic;

class ViewItemNote extends ViewParentCreate implements TextWatcher {

	private EditText item_edit;
	private String title, uploadKey;
	private TeamToast toast;
	private CustomerViewEnum.EnumViewNotNullFalg isNotNull;	
	private int maxLen;
	
	public ViewItemNote(Context mContext, LinearLayout item_layout, ApplyViewItem item) {
		
		toast = TeamToast.getToast(mContext);
		
		View view = View.inflate(mContext, R.layout.apply_model_note, null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		item_layout.addView(view, params);
		
		ImageView item_topLine = (ImageView) view.findViewById(R.id.item_topLine);
		item_edit = (EditText) view.findViewById(R.id.item_edit);
		// The listener is attached before setHint and the colour calls, but none of those change
		// the text, so onTextChanged does not fire here.
		item_edit.addTextChangedListener(this);
		
		if(item.isTopPadding()){
			item_topLine.setVisibility(View.VISIBLE);
		}else{
			item_topLine.setVisibility(View.GONE);
		}
		
		item_edit.setHint(item.getHint());
		item_edit.setHintTextColor(Color.parseColor(item.getHintColor()));
		item_edit.setTextColor(Color.parseColor(item.getTextColor()));
		
		title = item.getTitle();
		uploadKey = item.getUploadKey();
		isNotNull = item.isNotNull();
		maxLen = item.getTextMax();
	}

	@Override
	public void putJsonValue(JSONObject person, TextLogic textLogic) throws JSONException {
		// Blank or whitespace-only input writes no key at all, so an empty note is left out of the
		// JSON rather than sent as "".
		String str = item_edit.getText().toString().trim();
		if(str.length() > 0){
			person.put(uploadKey, textLogic.enCodeUrl(str));
		}
	}

	@Override
	public void parserJsonValue(JSONObject object, TextLogic textLogic) throws JSONException {
		if(!object.isNull(uploadKey)){
			String str = textLogic.deCodeUrl(object.getString(uploadKey));
			item_edit.setText(str);
		}
	
	}

	@Override
	public boolean isNotNull() {
		boolean flag = true;
		// Any flag other than Flag_CanNull makes the field required. Whitespace alone counts as
		// empty, and the toast names the field by its title.
		if(isNotNull != CustomerViewEnum.EnumViewNotNullFalg.Flag_CanNull){
			if(item_edit.getText().toString().trim().length() <= 0){
				toast.showToast("请输入" + title);
				flag = false;
			}
		}
		return flag;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// A maxLen of 0 or less turns the limit off. With maxLen 5, pasting "abcdefg" gives
		// "abcde" with the cursor at the end. The setText call runs this method again, but the
		// length then equals maxLen, so it does not loop.
		if(maxLen > 0 && str.length() > maxLen){
			str = str.substring(0, maxLen);
			item_edit.setText(str);
			item_edit.setSelection(str.length());
			toast.showToast(R.string.input_limit_tips);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
