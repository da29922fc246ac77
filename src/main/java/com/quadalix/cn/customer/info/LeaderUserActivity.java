/*
 * Shows a department tree list with a header row, plus a search panel that slides in over it.
 * Tapping the header's search entry calls onShowTopAnimation, which slides track_layout up by
 * 44dp. When that animation ends, the search panel is shown, inflated from its ViewStub on first
 * use. Cancel or Back hides the panel and slides the layout back. LeaderUserLogic owns the data
 * and calls back into the protected methods here to refresh lists, toggle the empty-result text
 * and show or hide the progress dialog. A single LeaderUserListener instance serves every click,
 * text, animation, item and dialog-cancel callback.
 */
package com.quadalix.cn.customer.info;

import android.content.Context;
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
import com.quadalix.dialog.ProgressDialog;

import org.talbenor.logic.PictureLogic;

public class LeaderUserActivity extends MyActivity {

	public static final String SelectedUser_ID_STRING = "user_id";
	public static final String CUSTOMER_ID_STRING = "Customer_id";
	public static final String FALG_CREATE = "createFlag";
	
	private LinearLayout track_layout;
	private ViewStub search_stub;
	private EditText search_edit;
	private ListView depart_data_list, search_data_list;
	private TextView search_null_text, saveBtn;

	private LeaderUserLogic mLogic;
	private LeaderUserAdapter mAdapter;
	private LeaderUserListener listener;
	private SearchAdapter mSearchAdapter;
	private ProgressDialog mProgressDialog;
	private View search_layout;

	/**
	 * Set when the slide-up starts and cleared by onReturnAnimation; it decides whether Back
	 * closes the search panel or goes to the default handling.
	 */
	private boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);

		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While searching, Back only closes the panel, and super is not called, so the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearch) {
			onGoneSearchLayout();
			onReturnAnimation();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with onRegisterReceiver in init, and runs before super tears the activity down.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		track_layout = (LinearLayout) findViewById(R.id.track_layout);
		search_stub = (ViewStub) findViewById(R.id.search_stub);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		saveBtn = (TextView) findViewById(R.id.create_group_text);

		listener = new LeaderUserListener();

		findViewById(R.id.back_image).setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);
		// The logic is built before the adapter because the adapter's constructor takes it; the
		// receiver registration and initData come last, once the adapter is attached to the list.
		mLogic = new LeaderUserLogic(this);

		mAdapter = new LeaderUserAdapter(this, mLogic, depart_data_list);
		depart_data_list.setAdapter(mAdapter);
		depart_data_list.setOnItemClickListener(listener);

		mProgressDialog = new ProgressDialog(this, listener);

		mLogic.onRegisterReceiver();
		mLogic.initData();
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the title layout.
	 */
	protected void onHideSaveBtn() {
		saveBtn.setVisibility(View.INVISIBLE);
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(search_edit, InputMethodManager.SHOW_FORCED);
	}

	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
	}

	protected void onNotifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	protected void onChangedGroupView() {
		mAdapter.onChangedGroupView();
	}

	/**
	 * mSearchAdapter stays null until the search panel is first opened, so the logic can call this
	 * at any time without a check.
	 */
	protected void onNotifySearchDataSetChanged() {
		if (mSearchAdapter != null) {
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	protected void onSetFirstSelection() {
		depart_data_list.setSelection(0);
	}

	protected void onShowVisibility(int visibility) {
		// search_null_text is likewise null until the stub is inflated.
		if (search_null_text != null) {
			search_null_text.setVisibility(visibility);
		}
	}

	/********************* 搜索 *************************/

	public void onShowTopAnimation() {
		// Slides up by 44dp converted to pixels; fillAfter keeps the layout at the shifted
		// position, and onAnimationEnd in the listener then opens the search panel.
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, -(new PictureLogic().dip2px(this, 44)));
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(listener);
		// The flag is set as soon as the slide starts, so Back pressed during the 300 ms animation
		// already takes the search branch.
		isSearch = true;
	}

	public void onReturnAnimation() {
		// Reverse slide from -44dp back to 0; no listener is set, so nothing runs when it ends.
		Animation translateAnimation = new TranslateAnimation(0, 0, -(new PictureLogic().dip2px(this, 44)), 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		track_layout.startAnimation(translateAnimation);
		isSearch = false;
	}

	private void onGoneSearchLayout() {
		// search_layout, search_edit and search_null_text are assigned together on first inflate,
		// so one null check covers all three.
		if (search_layout != null) {
			search_layout.setVisibility(View.GONE);
			search_edit.setText("");
			search_null_text.setVisibility(View.GONE);
			hideSoftInput();
		}
	}

	private void onShowSearchLayout() {
		if (search_layout != null) {
			search_layout.setVisibility(View.VISIBLE);
		} else {
			// ViewStub.inflate can run only once; later openings just make the inflated view
			// visible again.
			search_layout = search_stub.inflate();
			search_layout.findViewById(R.id.cancel_text).setOnClickListener(listener);
			search_edit = (EditText) search_layout.findViewById(R.id.search_edit);
			search_data_list = (ListView) search_layout.findViewById(R.id.search_data_list);
			search_null_text = (TextView) search_layout.findViewById(R.id.search_null_text);

			search_edit.addTextChangedListener(listener);

			search_layout.setOnClickListener(listener);
			// A transparent selector removes the press highlight from search results.
			search_data_list.setSelector(new ColorDrawable(0));
			// The search adapter reads the logic's own search list and tree data, so onSearchList
			// updates show up after onNotifySearchDataSetChanged.
			mSearchAdapter = new SearchAdapter(this, mLogic.getSearchList(), mLogic.getTreeData(), search_data_list);
			search_data_list.setAdapter(mSearchAdapter);
			search_data_list.setOnItemClickListener(listener);
		}
		// Results are reset with an empty query on every opening, before focus is requested.
		mLogic.onSearchList("");
		// Focus is needed both for the soft keyboard and because onTextChanged only filters while
		// the field has focus.
		search_edit.requestFocus();
		showSoftInput();
	}

	/********************* 加载提示框 *************************/

	protected void onShowProgressDialog() {
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	/*-******************************************************************* 监听事件 *************************************************************************************-*/

	class LeaderUserListener implements View.OnClickListener, Animation.AnimationListener, TextWatcher, AdapterView.OnItemClickListener, ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			// One listener serves several views, so the view id selects the action.
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.cancel_text:
				onGoneSearchLayout();
				onReturnAnimation();
				break;
			case R.id.create_group_text:
				mLogic.onClickCreate();
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			onShowSearchLayout();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only edits made while the field has focus trigger a search; text set without focus
			// is ignored.
			if (search_edit != null && search_edit.hasFocus()) {
				mLogic.onSearchList(s.toString());
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			switch (arg0.getId()) {
			case R.id.depart_data_list:
				// Row 0 of depart_data_list is the adapter's header, so positions shift down by
				// one and header taps are dropped; for example, tapping the third row (arg2 = 2)
				// calls onItemClick(1).
				if (arg2 - 1 >= 0) {
					mLogic.onItemClick(arg2 - 1);
				}
				break;
			case R.id.search_data_list:
				// The search list has no header, so its position is passed unchanged.
				mLogic.onSearchItemClick(arg2);
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog, and the tag is ignored.
			mProgressDialog.cancelDialog();
		}

	}

}
