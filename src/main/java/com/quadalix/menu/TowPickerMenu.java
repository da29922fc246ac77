/*
 * A bottom popup that lets the user pick one entry from each of two string arrays and reports the
 * chosen pair through OnDateTimeListener. The constructor inflates the layout, wires one shared
 * listener object to every button, and builds the PopupWindow. onSetMenu or onShowMenu then set
 * the two indices and show the popup. Holding a step button starts a 100 ms repeating Timer task
 * that posts each step to the UI thread, and releasing the button cancels that task. The indices,
 * the tag and the task are state shared by the public calls, the listener and the timer.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.quadalix.R;

import java.util.Timer;
import java.util.TimerTask;

public class TowPickerMenu {

    private Activity mActivity;

    private View view;

    /**
     * One timer is created per menu and reused for every press, and each press schedules a new
     * task on it.
     */
    private Timer mTimer;

    /**
     * Holds the running repeat task, or null when no step button is held; onTouch checks for null
     * so one press never starts a second task.
     */
    private TimerTask task;

    private OnDateTimeListener mListener;

    private PopupWindow popupWindow;

    private TextView date_title;

    private TextView date_hour_text,date_minute_text;

    /**
     * A caller-supplied key stored at show time and handed back unchanged in onDate, so one
     * listener can tell several menus apart.
     */
    private String tag;

    /**
     * Current positions in Left and Right. They are not range-checked when set, only clamped
     * inside onShowDate just before display.
     */
    private int LeftIndex, RightIndex;
    private final String[] Left;
    private final String[] Right;

    public TowPickerMenu(Activity mActivity, String []left, String []right, OnDateTimeListener mListener){
        this.mActivity = mActivity;
        this.mListener = mListener;
        this.Left = left;
        this.Right = right;
        initView();
    }

    private void initView() {
        mTimer = new Timer();
        view = View.inflate(mActivity, R.layout.menu_date_two, null);
        date_title = (TextView) view.findViewById(R.id.date_title);
        DateTimerMenuListener listener = new DateTimerMenuListener();
        view.findViewById(R.id.menu_cancel_text).setOnClickListener(listener);
        view.findViewById(R.id.menu_ok_text).setOnClickListener(listener);
        view.findViewById(R.id.date_hour_add_image).setOnTouchListener(listener);
        view.findViewById(R.id.date_hour_reduce_image).setOnTouchListener(listener);
        view.findViewById(R.id.date_minute_add_image).setOnTouchListener(listener);
        view.findViewById(R.id.date_minute_reduce_image).setOnTouchListener(listener);
        // onTouch returns true for data_layout, so touches there are consumed and do not reach the
        // root view's click listener, which dismisses the menu.
        view.findViewById(R.id.data_layout).setOnTouchListener(listener);
        view.setOnClickListener(listener);
        date_hour_text = (TextView) view.findViewById(R.id.date_hour_text);
        date_minute_text = (TextView) view.findViewById(R.id.date_minute_text);
        initMenu();
        // Set after initMenu because popupWindow does not exist until initMenu runs; the dismiss
        // callback restores full window alpha.
        popupWindow.setOnDismissListener(listener);
    }

    private void initMenu() {
        popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that a touch outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
    }

    /**
     * Dims the whole activity window while the popup is open: showMenu sets 0.5 and onDismiss sets
     * 1.
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    private void showMenu(int LeftIndex, int Right) {
        // Does nothing while the popup is visible, so repeated calls never reopen it or reset the
        // indices.
        if(popupWindow != null && !popupWindow.isShowing()){
            this.LeftIndex = LeftIndex;
            this.RightIndex = Right;
            // The text is refreshed before showing, so the popup opens with the new indices rather
            // than the previous pick.
            onShowDate();
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            setAlpha(0.5f);
        }
    }

    /**
     * Updates the title and indices without showing the popup; the displayed text follows through
     * onShowDate.
     */
    public void onSetMenu(int title, int LeftIndex, int RightIndex){
        date_title.setText(title);
        this.LeftIndex = LeftIndex;
        this.RightIndex = RightIndex;
        onShowDate();
    }

    /**
     * Shows the popup with the indices left by onSetMenu or by stepping, even if that session was
     * cancelled. For example, after stepping to 3 and 15, the next call reopens at 3 and 15.
     */
    public void onShowMenu(String tag){
        if(popupWindow != null && !popupWindow.isShowing()){
            this.tag = tag;
            showMenu(LeftIndex, RightIndex);
        }
    }

    public void onShowMenu(String tag, int LeftIndex, int Right){
        if(popupWindow != null && !popupWindow.isShowing()){
            this.tag = tag;
            showMenu(LeftIndex, Right);
        }
    }

    public void dismissMenu(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    class DateTimerMenuListener implements OnClickListener, OnTouchListener, OnDismissListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_cancel_text: //取消
                    dismissMenu();
                    break;
                case R.id.menu_ok_text: //确定
                    // The listener receives indices, not strings, so the caller maps them back
                    // through its own arrays.
                    if (mListener != null) {
                        mListener.onDate(tag, LeftIndex, RightIndex);
                    }
                    dismissMenu();
                    break;
                default:
                    // Any other clicked view, which here is the root view, dismisses the popup
                    // without reporting.
                    dismissMenu();
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.date_hour_add_image:
                case R.id.date_hour_reduce_image:
                case R.id.date_minute_add_image:
                case R.id.date_minute_reduce_image:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A second ACTION_DOWN while a task is running is ignored, so only one
                        // repeating task exists per press.
                        if (task == null) {
                            task = new MyTask(v);
                            // The first step fires after 1 ms and then every 100 ms while the
                            // button is held, so holding it for half a second steps about five or
                            // six times.
                            mTimer.schedule(task, 1, 100);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        // UP or CANCEL stops the repeat, and clearing the field lets the next
                        // press start a fresh task.
                        if (task != null) {
                            task.cancel();
                            task = null;
                        }
                    }
                    break;
            }
            // Returning true consumes every touch on these views, so none of them produces a
            // click.
            return true;
        }

        @Override
        public void onDismiss() {
            setAlpha(1f);
        }
    }

    class MyTask extends TimerTask {

        View v;

        public MyTask(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the index change and the text update
            // are posted to the view's thread.
            v.post(new Runnable() {
                @Override
                public void run() {
                    setTime(v);
                }
            });
        }

    }

    /**
     * Wraps around at both ends. With 24 left entries, index 23 plus one becomes 0, and index 0
     * minus one becomes 23. Posted to the UI thread by MyTask.
     */
    private void setTime(View v) {
        switch (v.getId()) {
            case R.id.date_hour_add_image://添加小时
                if(LeftIndex < Left.length - 1){
                    LeftIndex += 1;
                }else{
                    LeftIndex = 0;
                }
                break;
            case R.id.date_hour_reduce_image://减少小时
                if(LeftIndex > 0){
                    LeftIndex -= 1;
                }else{
                    LeftIndex = Left.length - 1;
                }
                break;
            case R.id.date_minute_add_image://添加分钟
                if(RightIndex < Right.length - 1){
                    RightIndex += 1;
                }else{
                    RightIndex = 0;
                }
                break;
            case R.id.date_minute_reduce_image://减少分钟
                if(RightIndex > 0){
                    RightIndex -= 1;
                }else{
                    RightIndex = Right.length - 1;
                }
                break;
        }
        // Every step, whatever the button, ends with onShowDate, which posts the text update after
        // the index change.
        onShowDate();
    }

    /**
     * The text update is posted to the view's thread.
     * Indices are clamped first: with 60 right entries, 70 becomes 59 and -3 becomes 0.
     */
    private void onShowDate() {
        date_hour_text.post(new Runnable() {

            @Override
            public void run() {
                if(RightIndex >= Right.length){
                    RightIndex = Right.length - 1;
                }else if(RightIndex < 0){
                    RightIndex = 0;
                }
                if(LeftIndex >= Left.length){
                    LeftIndex = Left.length - 1;
                }else if(LeftIndex < 0){
                    LeftIndex = 0;
                }
                date_hour_text.setText(Left[LeftIndex]);
                date_minute_text.setText(Right[RightIndex]);
            }
        });
    }

    public interface OnDateTimeListener{
        void onDate(String tag, int left, int right);
    }
}
