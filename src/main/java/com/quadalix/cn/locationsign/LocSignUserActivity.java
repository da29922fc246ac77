/*
 * Shows a staff and department list whose rows come from LocSignUserLogic through
 * LocSignUserAdapter, and adds a search mode on top of it. Tapping the search row makes the
 * adapter call onShowTopAnimation, which slides track_layout up. When that slide ends, the
 * listener shows the search layout, inflating it on first use, runs an empty search and raises the
 * keyboard. Cancel, or back while isSearch is set, hides the search layout and slides the list
 * back down. One LocSignUserListener handles clicks, animation end, text changes and item clicks
 * for both lists.
 */
package com.quadalix.cn.locationsign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.view.CustomListView;

import org.talbenor.logic.PictureLogic;

public class LocSignUserActivity extends MyActivity {

    public static final int resultCode = 10231;
    public static final String USERID_STRING = "UserId";

    private LocSignUserLogic mLogic;
    private LinearLayout track_layout;

    private ViewStub search_stub;
    private CustomListView listView;
    private LocSignUserAdapter mAdapter;

    private View search_layout;
    private EditText search_edit;
    private ListView search_data_list;
    private TextView search_null_text;
    private SearchAdapter mSearchAdapter;

    private LocSignUserListener listener;

    /**
     * Set as soon as the upward slide starts and cleared when the return slide starts, so back
     * pressed mid-animation already leaves search mode.
     */
    private boolean isSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode the super call is skipped, so back only leaves search and the activity
        // stays open; false is returned in that case.
        boolean is_back = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
            onGoneSearchLayout();
            onReturnAnimation();
        } else {
            is_back = super.onKeyDown(keyCode, event);
        }
        return is_back;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the logic stops receiving broadcasts while the
        // activity still exists.
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init() {

        TextView tilte_text = (TextView) findViewById(R.id.track_tilte_text);

        tilte_text.setText(R.string.location_sign_user);
        track_layout = (LinearLayout) findViewById(R.id.track_layout);

        search_stub = (ViewStub) findViewById(R.id.search_stub);

        listView = (CustomListView) findViewById(R.id.depart_data_list);
        listView.setFooterLock(false);
        listView.setHeaderLock(false);

        listener = new LocSignUserListener();

        findViewById(R.id.back_image).setOnClickListener(listener);

        // The logic must exist before the adapter, because the adapter's getCount and getView read
        // mLogic.getTreeData().
        mLogic = new LocSignUserLogic(this);

        mAdapter = new LocSignUserAdapter(this, mLogic, listView);

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(listener);

        // Data loading starts only after the adapter and listeners are attached, so any refresh
        // the logic triggers reaches a ready list.
        mLogic.initData();
    }

    /* 显示搜索软件键盘 */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_edit, InputMethodManager.SHOW_FORCED);
    }

    /* 隐藏搜索软件键盘 */
    protected void hideSoftInput() {
        // Needs search_edit, which is set only once the search stub has been inflated.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }

    /* 刷新基础列表数据 */
    protected void onNotifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    protected void onChangedGroupView() {
        mAdapter.onChangedGroupView();
    }

    /* 刷新查询列表数据 */
    protected void onNotifySearchDataSetChanged() {
        // The search adapter exists only after the first time the search layout is shown, so
        // earlier refresh calls do nothing.
        if(mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    protected void onSetFirstSelection() {
        listView.setSelection(0);
    }

    protected void onShowVisibility(int visibility) {
        if(search_null_text != null) {
            search_null_text.setVisibility(visibility);
        }
    }

    public void onShowTopAnimation() {
        PictureLogic dimens = new PictureLogic();
        // Moves the layout from 0 to minus 44 dp, converted to pixels, over 300 ms; fillAfter
        // keeps it shifted after the animation ends.
        Animation animation = new TranslateAnimation(0,0,0,-dimens.dip2px(this, 44));
        animation.setDuration(300);
        animation.setFillAfter(true);
        track_layout.startAnimation(animation);
        // The listener's onAnimationEnd opens the search layout, so search appears only after the
        // slide finishes.
        animation.setAnimationListener(listener);

        isSearch = true;
    }

    public void onReturnAnimation() {
        PictureLogic dimens = new PictureLogic();
        // Reverses the upward slide from minus 44 dp back to 0. No listener is attached, so
        // nothing runs when it ends.
        Animation animation = new TranslateAnimation(0,0,-dimens.dip2px(this, 44),0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        track_layout.startAnimation(animation);
        isSearch = false;
    }

    /* 隐藏搜索布局 */
    private void onGoneSearchLayout() {
        if(search_layout != null) {
            search_layout.setVisibility(View.GONE);
            // Clearing the text fires onTextChanged, which searches only if search_edit still has
            // focus.
            search_edit.setText("");
            search_null_text.setVisibility(View.GONE);
            hideSoftInput();
        }
    }

    /* 显示搜索布局并自动弹出软键盘 */
    private void onShowSearchLayout() {

        if(search_layout != null) {
            search_layout.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub can be inflated only once, so the result is kept in search_layout and
            // later calls just make it visible again.
            search_layout = search_stub.inflate();
            search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
            search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
            search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
            search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);

            search_edit.addTextChangedListener(listener);
            search_layout.setOnClickListener(listener);

            search_data_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mSearchAdapter = new SearchAdapter(this, mLogic, search_data_list);
            search_data_list.setAdapter(mSearchAdapter);
            search_data_list.setOnItemClickListener(listener);
        }

        // Each time search opens, it runs an empty query so the result list is filled before the
        // user types.
        mLogic.onSearchList("");

        search_edit.requestFocus();
        showSoftInput();
    }

    class LocSignUserListener implements View.OnClickListener, Animation.AnimationListener
            , TextWatcher, AdapterView.OnItemClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {

                case R.id.cancel_text:
                    onGoneSearchLayout();
                    onReturnAnimation();
                    break;

                case R.id.back_image:
                    finish();
                    break;

            }
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onShowSearchLayout();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // The focus check keeps text changes made while the field is not focused from starting
            // a search.
            if(search_edit != null && search_edit.hasFocus()) {
                mLogic.onSearchList(charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch(adapterView.getId()) {
                case R.id.depart_data_list:
                    // Positions 0 and 1 are ignored. Position 2 maps to tree index 0, which is one
                    // more than the adapter's own offset of one for its top row. For example,
                    // position 5 gives tree index 3.
                    if((position - 2) >= 0) {
                        mLogic.onItemClick(position - 2);
                    }
                    break;

                case R.id.search_data_list:
                    // Search results use the clicked position as given, with no offset.
                    mLogic.onSearchItemClick(position);
                    break;
            }
        }
    }
}
