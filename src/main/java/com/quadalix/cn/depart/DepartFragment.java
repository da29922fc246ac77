/*
 * Turns DepartData into a flat row list in which department headers and staff ids share one
 * integer list, and a BaseAdapter renders that list with two layouts. Every callback from the host
 * rebuilds the rows from scratch and notifies the adapter. The click listener decodes a row back
 * into a staff id or a department id.
 */
package com.quadalix.cn.depart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.cn.teammanager.SelectedLeaderActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import org.talbenor.data.TeamApplication;

/**
 * Departments page: each department of the team with its staff, from the application's DepartData.
 * Tapping a staff member opens StaffNewsActivity; a team manager tapping a department opens
 * SelectedLeaderActivity for it.
 */
public class DepartFragment extends Fragment {

	private View mView;
	private DepartAdapter adapter;
	// A row is a department id (header) when negative, else a user id.
	private ArrayList<Integer> rowList = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_depart, container, false);
		ListView listView = (ListView) mView.findViewById(R.id.depart_list);
		adapter = new DepartAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(mView.findViewById(R.id.empty_text));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Staff rows are positive user ids; any other row, headers included, goes to the
				// manager branch.
				if (rowList.get(position) > 0) {
					Intent intent = new Intent(getActivity(), StaffNewsActivity.class);
					intent.putExtra("StaffId", rowList.get(position));
					startActivity(intent);
				} else if (isTeamManager()) {
					// a team manager (reply 245) picks the department's leader
					Intent intent = new Intent(getActivity(), SelectedLeaderActivity.class);
					// Decodes the header: row -6 gives -(-6) - 1 = 5, the department id.
					intent.putExtra(SelectedLeaderActivity.DEPARTID_STRING, -rowList.get(position) - 1);
					startActivity(intent);
				}
			}
		});
		// Builds the rows once the view exists, since earlier calls return at once.
		onNotifyDataSetChanged();
		return mView;
	}

	public void onRevLoginVerify() {
		onNotifyDataSetChanged();
	}

	/**
	 * The JSON is not read; the rows are rebuilt from DepartData.
	 */
	public void onRevTeamOrganization(String json) {
		onNotifyDataSetChanged();
	}

	public void onUpdataTeam() {
		onNotifyDataSetChanged();
	}

	public void onRevTeamEmployeeList() {
		onNotifyDataSetChanged();
	}

	public void onRevGetMiscInfo() {
		onNotifyDataSetChanged();
	}

	public void onRevGetTeamManagerList() {
		onNotifyDataSetChanged();
	}

	private boolean isTeamManager() {
		TeamApplication ta = (TeamApplication) getActivity().getApplication();
		// True when DepartData lists the current user as a team manager.
		return ta.getDepartData().containsTeamManager(ta.getUserInfo().getUserId());
	}

	// Staff grouped under their departments, departments in id order.
	private void onNotifyDataSetChanged() {
		// Callbacks that arrive before onCreateView do nothing; onCreateView then builds the rows
		// itself.
		if (mView == null) {
			return;
		}
		TeamApplication ta = (TeamApplication) getActivity().getApplication();
		// A TreeMap keeps department ids ascending; within a department, staff keep DepartData's
		// order.
		TreeMap<Integer, ArrayList<Integer>> departMap = new TreeMap<Integer, ArrayList<Integer>>();
		for (int i = 0; i < ta.getDepartData().getDepartStaffSize(); i++) {
			int userId = ta.getDepartData().getDepartStaffItem(i);
			int did = ta.getDepartData().getStaffMap(userId).getDepart_Id();
			if (!departMap.containsKey(did)) {
				departMap.put(did, new ArrayList<Integer>());
			}
			departMap.get(did).add(userId);
		}
		rowList.clear();
		for (Integer did : departMap.keySet()) {
			// Department did is stored as -did - 1, so department 0 becomes -1 and still reads as
			// a header, and department 5 becomes -6.
			rowList.add(-did - 1);
			rowList.addAll(departMap.get(did));
		}
		// The list is rebuilt in place, so the adapter sees the new rows without being replaced.
		adapter.notifyDataSetChanged();
	}

	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rowList.size();
		}

		@Override
		public Object getItem(int position) {
			return rowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows carry no stable id of their own.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep a recycled header view from being passed to a staff row, or the
			// reverse, since the two layouts have different children.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for headers (negative rows), 1 for staff.
			return rowList.get(position) < 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamApplication ta = (TeamApplication) getActivity().getApplication();
			int row = rowList.get(position);
			if (row < 0) {
				if (convertView == null) {
					// A reused header view only needs its name reset.
					convertView = View.inflate(getActivity(), R.layout.depart_title_item, null);
				}
				((TextView) convertView.findViewById(R.id.item_name_text))
						.setText(ta.getDepartData().getDepartMap(-row - 1).getDepartName());
			} else {
				if (convertView == null) {
					convertView = View.inflate(getActivity(), R.layout.main_search_item, null);
				}
				// The staff name and position are read from the staff map by user id.
				StaffItem item = ta.getDepartData().getStaffMap(row);
				((TextView) convertView.findViewById(R.id.item_name_text)).setText(item.getUserName());
				((TextView) convertView.findViewById(R.id.item_position_text)).setText(item.getUserPosition());
			}
			return convertView;
		}
	}
}
