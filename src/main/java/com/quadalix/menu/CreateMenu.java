/*
 * Builds a vertical pop-up menu of inflated rows from parallel resource arrays and shows it near
 * the top right of the activity window. A row click first closes the pop-up, then goes to an
 * OnMenuItemClickListener. initMenu must run before onShowMenu, which does nothing while no pop-up
 * exists. Each row's view id is the caller's id, which is how the listener tells rows apart.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.R;

import org.talbenor.logic.PictureLogic;

public class CreateMenu implements View.OnClickListener {

	private Activity mActivity; 
	private View anchor;
	private PopupWindow pWindow; 
	private  OnMenuItemClickListener itemClickListener;
	
	public CreateMenu(Activity mActivity, View anchor){ 
		this.mActivity = mActivity; 
		this.anchor = anchor;
	} 

	/**
	 * 初始化 创建popupwindow
	 * @param ids
	 * @param resTexts
	 * @param resDrawables
	 */
	public void initMenu(final int[] ids,int[] resTexts,int[] resDrawables){
		
		// resTexts and resDrawables are read at each index of ids, so they need at least
		// ids.length entries or the loop throws ArrayIndexOutOfBoundsException.
		final LinearLayout parentLayout = new LinearLayout(mActivity);
		FrameLayout.LayoutParams parentSrcParams = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		parentLayout.setLayoutParams(parentSrcParams);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setBackgroundResource(R.drawable.main_menu_bg);
		
		LinearLayout.LayoutParams scrParams = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < ids.length; i++) {
			View view = View.inflate(mActivity, R.layout.menu_create_item, null);
			LinearLayout menuItem = (LinearLayout) view.findViewById(R.id.menu_create_item_layout);
			// The row takes the caller's id, so the listener can identify the chosen item through
			// v.getId().
			menuItem.setId(ids[i]);
			menuItem.setOnClickListener(this);
			
			ImageView line = (ImageView) view.findViewById(R.id.menu_create_line);
			
			TextView text = (TextView) view.findViewById(R.id.menu_create_item_text);
			text.setText(resTexts[i]);
			text.setCompoundDrawablesWithIntrinsicBounds(resDrawables[i], 0, 0, 0);
			
			parentLayout.addView(view, scrParams);
			// Rows get top, middle or bottom backgrounds by position: with three ids, row 0 is
			// top, row 1 middle and row 2 bottom with its divider hidden. A single row takes the
			// top branch and keeps its divider.
			if(i == 0){
				menuItem.setBackgroundResource(R.drawable.main_menu_click_top_bg_selecteor); 
			}else if(i == ids.length - 1){
				line.setVisibility(View.INVISIBLE);
				menuItem.setBackgroundResource(R.drawable.main_menu_click_bottom_bg_selecteor); 
			}else{
				menuItem.setBackgroundResource(R.drawable.main_menu_click_center_bg_selecteor); 
			}
		}
		pWindow = new PopupWindow(
				parentLayout, 
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		pWindow.setContentView(parentLayout);
		// A transparent background drawable is set together with setOutsideTouchable so that
		// touches outside the pop-up can dismiss it.
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		// The content must be focusable to receive key events, so the menu key can close the open
		// pop-up; other keys return false and pass on.
		parentLayout.setFocusableInTouchMode(true);
		parentLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (pWindow.isShowing()) {
						pWindow.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		
	}

	/**
	 * 设置监听接口
	 * @param menuItemClick
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClick) {
		this.itemClickListener = menuItemClick; 
	}
	
	public void onShowMenu() { 
		if(pWindow!=null){
			Rect frame = new Rect(); 
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The y offset is the top of the visible frame plus dip2px of 44. If frame.top is 50
			// and dip2px returns 88, the pop-up sits 138 pixels down and 10 pixels in from the
			// right edge.
			int Height = frame.top + new PictureLogic().dip2px(mActivity, 44);
			pWindow.setAnimationStyle(R.style.AnimationPreview2);
			pWindow.update();
			pWindow.showAtLocation(anchor, Gravity.RIGHT|Gravity.TOP, 10, Height);
		} 
	} 

	public boolean isShowingMenu(){
		return pWindow!=null ? pWindow.isShowing() : false;
	}

	public void onDismissMenu() { 
		if(pWindow!=null) { 
			pWindow.dismiss(); 
		} 
	} 
	
	@Override
	public void onClick(View v) {
		// The pop-up closes first, then the clicked row's view is passed on; with no listener set,
		// a click only closes the menu.
		onDismissMenu();
		if (itemClickListener!=null) {
			itemClickListener.onMenuItemClick(v);
		}
	} 
	
	public interface OnMenuItemClickListener {
		void onMenuItemClick(View v);
	}

}
