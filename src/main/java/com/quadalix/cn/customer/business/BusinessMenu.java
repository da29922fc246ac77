/*
 * Builds a drop-down popup menu for the business detail screen on first use, and routes its three
 * entries. The follow-up and add-contacts entries each start another screen for a result, passing
 * the customer and business ids. The delete entry asks the owning BusinessDetailActivity to show
 * its delete dialog. onShowMenu creates the window lazily, so isShowingMenu and onDismissMenu
 * check for a null window first. Each click closes the menu after acting, and the Menu key closes
 * it while it is showing.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quadalix.R;
import com.quadalix.cn.customer.info.CustomerCreateFollow;

public class BusinessMenu implements OnClickListener{
	
	private View view;
	private View anchor;
	private PopupWindow pWindow;
	
	private ImageView deleteLine;
	private LinearLayout addContact;
	private LinearLayout deleteLayout;
	
	/**
	 * Owning screen, used as the inflation context, as the starter of result activities and as the
	 * target of the delete request.
	 */
	private BusinessDetailActivity mActivity;
	
	private final int Customer_id;
	private final int Business_id;
	
	public BusinessMenu(BusinessDetailActivity mActivity,int Customer_id,int Business_id,View anchor) {
		this.mActivity = mActivity;
		this.Customer_id = Customer_id;
		this.Business_id = Business_id;
		this.anchor = anchor;
	}
	
	private void initMenu(){
		view = View.inflate(mActivity, R.layout.business_menu, null);
		
		addContact = (LinearLayout) view.findViewById(R.id.business_addcontacts);
		deleteLine = (ImageView) view.findViewById(R.id.business_delete_line);
		deleteLayout = (LinearLayout) view.findViewById(R.id.business_delete);
		view.findViewById(R.id.business_follow).setOnClickListener(this);
		addContact.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		
		pWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);

		// Setting a background drawable lets the popup react to outside touches and Back; colour 0
		// is fully transparent, so the layout's own look shows through.
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		pWindow.setContentView(view);
		
		// The content view must be able to take focus, or its key listener never receives the Menu
		// key that closes the menu.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && pWindow.isShowing()) {
					pWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	public void onShowMenu(boolean isShowDelete){
		if (pWindow == null) {
			initMenu();
		}
		
		// With delete hidden, add-contacts becomes the last visible row, so it takes the
		// bottom-row background instead of the middle-row one.
		if(isShowDelete){
			addContact.setBackgroundResource(R.drawable.main_menu_click_center_bg_selecteor);
			deleteLine.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.VISIBLE);
		}else{
			addContact.setBackgroundResource(R.drawable.main_menu_click_bottom_bg_selecteor);
			deleteLine.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
		}
		
		pWindow.setAnimationStyle(R.style.AnimationPreview2);
		pWindow.update();
		pWindow.showAsDropDown(anchor);
	}
	
	public boolean isShowingMenu(){
		return pWindow != null ? pWindow.isShowing() : false;
	}
	
	public void onDismissMenu(){
		if(pWindow != null){
			pWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_follow:
			Intent intent = new Intent(mActivity, CustomerCreateFollow.class);
			intent.putExtra("customer_id", Customer_id);
			intent.putExtra("business_id", Business_id);
			// The two launched screens use different request codes, 10020 and 10040, so their
			// results can be told apart.
			mActivity.startActivityForResult(intent, 10020);
			onDismissMenu();
			break;
		case R.id.business_addcontacts:
			Intent intent1 = new Intent(mActivity, ContactsSelectActivity.class);
			intent1.putExtra("business_id", Business_id);
			intent1.putExtra("customer_id", Customer_id);
			mActivity.startActivityForResult(intent1, 10040);
			onDismissMenu();
			break;
		case R.id.business_delete:
			mActivity.showDeleteDialog();
			onDismissMenu();
			break;
		}
	}
	
	

}
