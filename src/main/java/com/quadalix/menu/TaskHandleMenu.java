/*
 * Builds a popup menu of five task actions from a layout and hands every click to the one listener
 * passed in. onShowMenu first sets which actions are visible for the given task, then measures the
 * menu and opens it beside the anchor view. Visibility depends on the task's close state and
 * status, and on whether the signed-in user from the application object started the task.
 * isShowingMenu and onDismissMenu query and close the popup the constructor built.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.task.TaskItem;

import org.talbenor.data.TeamApplication;

public class TaskHandleMenu {
	
	private View mainView;
	private TeamApplication mApplication;
	private View view;
	private PopupWindow popupWindow;
	private TextView success_text;
	private TextView failure_text;
	private TextView repeat_text;
	private TextView forward_text;
	private TextView reply_text;
	
	/**
	 * mView is kept only as the parent view for showAtLocation, and the same listener is attached
	 * to all five items.
	 */
	public TaskHandleMenu(Activity mActivity, View mView, View.OnClickListener listener){
		
		this.mainView = mView;
		
		mApplication = (TeamApplication)mActivity.getApplication();
		
		view = View.inflate(mActivity, R.layout.menu_task_handle, null);
		
		success_text = (TextView)view.findViewById(R.id.success_text);
		failure_text = (TextView)view.findViewById(R.id.failure_text);
		repeat_text = (TextView)view.findViewById(R.id.repeat_text);
		forward_text = (TextView)view.findViewById(R.id.forward_text);
		reply_text = (TextView)view.findViewById(R.id.reply_text);
		
		success_text.setOnClickListener(listener);
		failure_text.setOnClickListener(listener);
		repeat_text.setOnClickListener(listener);
		forward_text.setOnClickListener(listener);
		reply_text.setOnClickListener(listener);
		
		initMenu();
	}
	
	private void initMenu() {
		
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A transparent background is set so that, together with setOutsideTouchable, a touch
		// outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setContentView(view);
		// 设置此参数获得焦点，否则无法点击
		view.setFocusableInTouchMode(true);
	}
	
	public void onShowMenu(TaskItem taskItem, View view){
		
		onShowData(taskItem);
		
		int[] location = new int[2];
		// 获取这个点的屏幕坐标
		view.getLocationOnScreen(location);
		
		int x = location[0];
		int y = location[1];
		
		int h = view.getMeasuredHeight();
		
		// measure(0, 0) passes UNSPECIFIED specs, which gives the menu's natural size even before
		// it has ever been shown.
		this.view.measure(0, 0);
		
		int height = this.view.getMeasuredHeight();
		
		int width = this.view.getMeasuredWidth();
		
		
		popupWindow.setAnimationStyle(R.style.Animation);
		popupWindow.setFocusable(true);
		popupWindow.update();
	
		// 显示在锚点视图左侧，垂直居中
		popupWindow.showAtLocation(mainView, Gravity.TOP | Gravity.LEFT, x - width, (h - height)/2 + y);
	}
	
	public boolean isShowingMenu(){
		return popupWindow.isShowing();
	}
	
	public void onDismissMenu(){
		popupWindow.dismiss();
	}
	
	/**
	 * A closed task (close state not 0) hides the success, failure and repeat items. For an open
	 * task the initiator sees failure and success, plus repeat once the status is non-zero. Other
	 * users never see failure or repeat, and see success only while the status is 0. Forward and
	 * reply are never changed here.
	 */
	protected void onShowData(TaskItem item){
		if(item.getTaskCloseState() == 0){
			if(item.getTaskStatus() != 0){
				success_text.setText(R.string.complete_text);
			}
			
			if(item.getInitiatorId() == mApplication.getUserInfo().getUserId()){
				failure_text.setVisibility(View.VISIBLE);
				repeat_text.setVisibility(View.VISIBLE);
				success_text.setVisibility(View.VISIBLE);
				
				if(item.getTaskStatus() != 0){
					repeat_text.setVisibility(View.VISIBLE);
				}else{
					repeat_text.setVisibility(View.GONE);
				}
			}else{
				failure_text.setVisibility(View.GONE);
				repeat_text.setVisibility(View.GONE);
				if(item.getTaskStatus() != 0){
					success_text.setVisibility(View.GONE);
				}else{
					success_text.setVisibility(View.VISIBLE);
				}
				success_text.setText(R.string.complete_text);
			}
		}else{
			failure_text.setVisibility(View.GONE);
			repeat_text.setVisibility(View.GONE);
			success_text.setVisibility(View.GONE);
		}
	}
}
