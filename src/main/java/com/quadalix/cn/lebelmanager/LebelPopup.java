package com.quadalix.cn.lebelmanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.ChildGridView;

/**
 * The label panel under a create screen's type row: a grid of LebelManager's labels in the page
 * (layout with the triangle pointing at the row), opened and closed by onShow. Picking a label
 * marks it, closes the panel and tells the listener.
 */
public class LebelPopup {

	public interface LebelSelecteListener {
		public void onLebelSelected(int position, String lebel, boolean isLast);
	}

	private Activity activity;
	private LebelSelecteListener listener;
	private ImageView triangle;
	private LinearLayout layout;
	private ImageView arrowImg;
	private LebelManager lebelManager;
	private LebelAdapter adapter;
	private int selectedIndex = -1;

	public LebelPopup(Activity activity, LebelSelecteListener listener, ImageView triangle, LinearLayout layout,
			ChildGridView grid, ImageView arrowImg, LebelManager lebelManager) {
		this.activity = activity;
		this.listener = listener;
		this.triangle = triangle;
		this.layout = layout;
		this.arrowImg = arrowImg;
		this.lebelManager = lebelManager;
		adapter = new LebelAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				adapter.notifyDataSetChanged();
				setShown(false, false);
				LebelPopup.this.listener.onLebelSelected(position, LebelPopup.this.lebelManager.getLebelStr(position),
						position == LebelPopup.this.lebelManager.getLebelSize() - 1);
			}
		});
		setShown(false, false);
	}

	/** Opens the panel when it is closed and closes it when open; isAnim fades it in. */
	public void onShow(boolean isAnim) {
		adapter.notifyDataSetChanged();
		setShown(layout.getVisibility() != View.VISIBLE, isAnim);
	}

	private void setShown(boolean show, boolean isAnim) {
		int visibility = show ? View.VISIBLE : View.GONE;
		layout.setVisibility(visibility);
		triangle.setVisibility(visibility);
		// The row's arrow points down while the panel is open.
		arrowImg.setRotation(show ? 90 : 0);
		if (show && isAnim) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(200);
			layout.startAnimation(fade);
		}
	}

	private class LebelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lebelManager.getLebelSize();
		}

		@Override
		public Object getItem(int position) {
			return lebelManager.getLebelStr(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.grid_item_lebel, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.lebel_text);
			text.setText(lebelManager.getLebelStr(position));
			boolean selected = position == selectedIndex;
			text.setBackgroundResource(selected ? R.drawable.lebel_bg_selected : R.drawable.lebel_bg_normal);
			text.setTextColor(selected ? 0xffffffff : 0xff333333);
			return convertView;
		}
	}
}
