/*
 * Keeps two lists that SQLiteHelper.queryRecentNews fills together: the rows and their display
 * names, which the adapter reads at the same position. Each onRev callback ignores its json and
 * queries the table again, so the page always shows what is stored and not the pushed data itself.
 */
package com.quadalix.cn.news.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.news.NewsItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * Recent news page: the rows of SQLiteHelper's news table for this team and user, newest first,
 * reloaded on every call the pager adapter forwards.
 */
public class RecentNewsFragment extends Fragment {

	private View mView;
	private NewsAdapter adapter;
	private ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
	/**
	 * Display name for the row at the same index of newsList.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_recent_news, container, false);
		ListView listView = (ListView) mView.findViewById(R.id.news_list);
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(mView.findViewById(R.id.empty_text));
		// First load here, since reloads asked for before this point return early.
		onNotifyDataSetChanged();
		return mView;
	}

	public void onRevOfflineMessageList(String json) {
		onNotifyDataSetChanged();
	}

	public void onRevOfflineMessage(String json) {
		onNotifyDataSetChanged();
	}

	public void onRevGroupChatInfo(String json) {
		onNotifyDataSetChanged();
	}

	public void onRevGetHandleGroupChatLogList(String json) {
		onNotifyDataSetChanged();
	}

	public void onRevGetUserJoinTeamRequestList() {
		onNotifyDataSetChanged();
	}

	public void onNotifyDataSetChanged() {
		// Before onCreateView, mView and adapter are both null, so a forwarded reload is skipped
		// here.
		if (mView == null) {
			return;
		}
		TeamApplication ta = (TeamApplication) getActivity().getApplication();
		// Both lists are emptied before queryRecentNews fills them, so each reload starts with no
		// rows and the two lists stay index-aligned.
		newsList.clear();
		nameList.clear();
		ta.getSQLiteHelper().queryRecentNews(getActivity(), ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				newsList, nameList);
		adapter.notifyDataSetChanged();
	}

	private class NewsAdapter extends BaseAdapter {

		/**
		 * One formatter for the adapter's whole lifetime.
		 */
		private DateLogic dateLogic = new DateLogic(getActivity());

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.recent_news_item, null);
			}
			NewsItem item = newsList.get(position);
			// An empty sequence falls back to the raw content; the item's time is in seconds,
			// hence the multiplication by 1000 for DateLogic.
			String text = item.getSequence().length() > 0 ? item.getSequence() : item.getContent();
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(nameList.get(position));
			((TextView) convertView.findViewById(R.id.item_content_text)).setText(text);
			((TextView) convertView.findViewById(R.id.item_time_text))
					.setText(dateLogic.getDate(item.getTime() * 1000L, "MM-dd HH:mm"));
			// Only isRead 1 hides the unread marker; 0 or any other value shows it.
			convertView.findViewById(R.id.item_unread_img).setVisibility(item.getIsRead() == 1 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
