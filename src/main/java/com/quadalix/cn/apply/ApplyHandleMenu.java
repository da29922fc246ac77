/*
 * Shows a popup with ok, back and cc text actions beside a tapped row. The popup and its views are
 * built once in the constructor and reused. Each onShowMenu call refreshes action visibility from
 * the item and the current user, measures the content and places it to the left of the anchor
 * view. All three clicks go straight to the listener the caller passed in.
 */
package com.quadalix.cn.apply;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.apply.data.ApplyItem;

import org.talbenor.data.TeamApplication;

public class ApplyHandleMenu {
	
	private Context context;
	private PopupWindow pWindow;	
	private View view;	
	private TextView ok_text;
	private TextView back_text;
	private TextView cc_text;
	private View mainView;
	
	private OnClickListener listener;
	private TeamApplication ta;
	
	public ApplyHandleMenu(Context context, View mainView, OnClickListener listener){
		this.context = context;
		this.mainView = mainView;
		this.listener = listener;
		this.ta = (TeamApplication) context.getApplicationContext();
		initMenu();
	}
	
	private void initMenu(){
		
		view = View.inflate(context, R.layout.apply_reply_handle_menu, null);
		ok_text = (TextView)view.findViewById(R.id.ok_text);
		back_text = (TextView)view.findViewById(R.id.back_text);
		cc_text = (TextView)view.findViewById(R.id.cc_text);
		
		ok_text.setOnClickListener(listener);
		back_text.setOnClickListener(listener);
		cc_text.setOnClickListener(listener);
		
		// Wrap-content sizing means the real size is only known after the explicit measure in
		// onShowMenu.
		pWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		// On older Android versions a background drawable is required for outside touches to
		// dismiss the popup; a transparent one keeps the layout's own look.
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		pWindow.setContentView(view);

		view.setFocusableInTouchMode(true);
	}
	
	public void onShowMenu(ApplyItem item, View v, boolean isOnlyCopy) {
		
		onShowData(item, isOnlyCopy);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int h = v.getMeasuredHeight();

		// Zero specs are UNSPECIFIED, so the content is measured at its natural size before it has
		// ever been shown.
		view.measure(0, 0);
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		pWindow.setAnimationStyle(R.style.Animation);
		pWindow.setFocusable(true);

		pWindow.update();
		// For example, an anchor at (600, 400) with height 100 and a 200x60 popup gives (400,
		// 420): the right edge touches the anchor and the popup is centred vertically on it.
		pWindow.showAtLocation(mainView, Gravity.LEFT | Gravity.TOP, x - width, ((h - height) / 2) + y);
	}
	
	public boolean isShowingMenu(){
		return pWindow.isShowing();
	}
	
	public void onDismissMenu(){
		pWindow.dismiss();
	}
	
	/**
	 * Ok and back start hidden and cc is left as the layout sets it. Both appear only when the
	 * item awaits this user as approver (status 0) or is approved and awaits this user as closer;
	 * isOnlyCopy keeps them hidden.
	 */
	private void onShowData(ApplyItem item, boolean isOnlyCopy) {
		ok_text.setVisibility(View.GONE);
		back_text.setVisibility(View.GONE);
		
		if (!isOnlyCopy) {
			int myId = ta.getUserInfo().getUserId();
			if (item.getApprovalStatus() == 0 && myId == item.getApprovalId()) {
				ok_text.setVisibility(View.VISIBLE);
				back_text.setVisibility(View.VISIBLE);
			} else if (item.getApprovalStatus() == 1 && item.getCloserStatus() == 0 && myId == item.getCloserId()) {
				ok_text.setVisibility(View.VISIBLE);
				back_text.setVisibility(View.VISIBLE);
			}
		}
	}

}
