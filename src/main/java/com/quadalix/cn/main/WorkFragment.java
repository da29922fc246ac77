/*
 * Builds the work tab as a vertical stack of module sections, one WorkModulItem per module name
 * from VersionFactory, kept in modulMap by name. notifyShowItem reloads the item manager's show
 * data, then builds the sections if none exist yet or otherwise only refreshes them. initShowModul
 * always rebuilds them. Both do nothing until onCreateView has set mView.
 */
package com.quadalix.cn.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadalix.R;
import com.quadalix.cn.work.more.ActivityWorkMore;
import com.quadalix.versionmodul.VersionFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WorkFragment extends Fragment {

	private LinearLayout work_layout;
	private LinkedHashMap<String, WorkModulItem> modulMap;
	private View mView;
	private WorkItemManger itemManger;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_work, container, false);
		init();
		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one gotoWorkMore uses; only result code 10 from that screen
		// triggers a refresh.
		if (requestCode == 1 && resultCode == 10) {
			notifyShowItem();
		}
	}

	private void init() {
		work_layout = (LinearLayout) mView.findViewById(R.id.work_layout);
		modulMap = new LinkedHashMap<>();
		itemManger = new WorkItemManger(getActivity());
		notifyShowItem();
	}

	private void showItem() {
		VersionFactory factory = VersionFactory.getIntence(getActivity());
		ArrayList<String> modulList = factory.getModulList();
		// Names missing from modulMap are skipped, so a module added to the factory list after the
		// last build only appears after initModul runs again.
		for (int i = 0; i < modulList.size(); i++) {
			WorkModulItem child = modulMap.get(modulList.get(i));
			if (child != null) {
				child.notifyDataChanged();
			}
		}
	}

	protected void notifyShowItem() {
		if (mView != null) {
			itemManger.initShowData();
			// An empty layout means the sections have never been built.
			if (work_layout.getChildCount() == 0) {
				initModul();
			} else {
				showItem();
			}
		}
	}

	protected void gotoWorkMore() {
		startActivityForResult(new Intent(getActivity(), ActivityWorkMore.class), 1);
	}

	//添加显示的模块
	protected void initShowModul() {
		if (mView != null) {
			itemManger.initShowData();
			initModul();
		}
	}

	private void initModul() {
		// Old views are removed, but map entries for names no longer listed stay; showItem ignores
		// them because it looks up only current names.
		work_layout.removeAllViews();
		VersionFactory factory = VersionFactory.getIntence(getActivity());
		ArrayList<String> modulList = factory.getModulList();
		for (int i = 0; i < modulList.size(); i++) {
			WorkModulItem child = new WorkModulItem(getActivity(), modulList.get(i), itemManger);
			work_layout.addView(child.getView());
			modulMap.put(modulList.get(i), child);
		}
		showItem();
	}

}
