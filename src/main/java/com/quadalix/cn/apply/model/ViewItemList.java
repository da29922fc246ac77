/*
 * Form item whose constructor builds a ViewItemListMoneyAdapter and nothing else. Its JSON read
 * and write methods do nothing, and isNotNull returns false on every call.
 */
package com.quadalix.cn.apply.model;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.talbenor.logic.TextLogic;

public class ViewItemList extends ViewParentCreate {

	private BaseAdapter adapter = new ViewItemListMoneyAdapter();
	
	public ViewItemList(Context mContext, LinearLayout item_layout, ApplyViewItem item, int maxLen) {
		
	}

	@Override
	public void putJsonValue(JSONObject person, TextLogic textLogic) throws JSONException {
		
	}

	@Override
	public boolean isNotNull() {
		return false;
	}

	@Override
	public void parserJsonValue(JSONObject object, TextLogic textLogic) throws JSONException {
		
	}

}
