package com.quadalix.cn.customer.followrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.Logins;
import com.quadalix.R;
import com.quadalix.Screens;
import com.quadalix.cn.customer.business.BusinessDetailActivity;
import com.quadalix.cn.customer.business.SaleBusinessJobTest;
import com.quadalix.cn.customer.info.CustomerCreateFollow;
import com.quadalix.cn.customer.info.CustomerProgressNewlyInfoReply;
import com.quadalix.cn.customer.info.CustomerProgressNewlyReply;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.main.MainFragmentActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

import stubserver.Replies;
import stubserver.StubServer;

/**
 * The follow-record jobs from the start, as 刘强 (manages 华东销售组 with 陈静): this week's records by
 * type and one type's list with a record's place on the map; a follow-up written from a business's
 * menu; the replies to his follow-ups, opened from the business.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRecordJobTest {

	private StubServer server;
	private TeamApplication app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		app = (TeamApplication) RuntimeEnvironment.getApplication();
		SystemConfig.getIntence(app).saveLoginServer("127.0.0.1", server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		app.getTcpManager().onDestroyTcp();
		Thread.sleep(300);
		server.stop();
	}

	private void record(int userId, int customerId, String lebel, String content, String addr) throws Exception {
		server.getData().add("follow_records", "pro_id", new JSONObject().put("customer_id", customerId)
				.put("business_id", 0).put("submit_id", userId).put("lebel", lebel).put("content", content)
				.put("addr", addr).put("longitude", "121.5").put("latitude", "31.2")
				.put("create_time", Replies.now() - 60).put("update_time", Replies.now() - 60));
	}

	@Test
	public void thisWeeksRecordsByTypeAndOneTypesList() throws Exception {
		record(10004, 1, "拜访记录", "今天拜访了采购经理", "上海市浦东新区张江路88号");
		record(10005, 3, "拜访记录", "陈静拜访建材客户", "南京市鼓楼区");
		record(10005, 3, "电话记录", "电话跟进报价", "");
		SaleBusinessJobTest.forgetEarlierApplication();
		MainFragmentActivity main = (MainFragmentActivity) Logins.login(
				Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000004", "123456");
		main.findViewById(R.id.tab_work_text).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(find(main.findViewById(R.id.work_layout), main.getString(R.string.crm_sale_chance_dynamic)).performClick());
		final CustomerFollowRecord record = (CustomerFollowRecord) SaleBusinessJobTest.next(app, main);
		Logins.waitFor("this week's counts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(((TextView) record.findViewById(R.id.num_text_visit)).getText().toString());
			}
		});
		assertEquals("1", ((TextView) record.findViewById(R.id.num_text_phone)).getText().toString());
		assertTrue(Screens.texts(record).contains("关联客户2个"));

		record.findViewById(R.id.visit_layout).performClick();
		CustomerFollowRecordDetail detail = (CustomerFollowRecordDetail) SaleBusinessJobTest.next(app, record);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		SaleBusinessJobTest.waitRows(list, "the visits", "今天拜访了采购经理", "陈静拜访建材客户");
		String rows = SaleBusinessJobTest.rows(list);
		assertTrue(rows, !rows.contains("电话跟进报价") && rows.indexOf("陈静") >= 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView place = row == null ? null : (TextView) row.findViewById(R.id.location_text);
			if (place != null && "上海市浦东新区张江路88号".equals(place.getText().toString())) {
				place.performClick();
			}
		}
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("上海市浦东新区张江路88号", map.getStringExtra("addressName"));
	}

	@Test
	public void followUpFromTheBusinessMenuAndItsReplies() throws Exception {
		SaleBusinessJobTest.forgetEarlierApplication();
		Logins.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000004", "123456");
		app.getTcpManager().onAddSendData(true, new com.quadalix.cn.customer.CustomerJsonManager(app).getBusinessIDList());
		Logins.waitFor("business 1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getCustomerData().getBusinessMap(1).getCustomer_id() == 1;
			}
		});
		final BusinessDetailActivity business = Robolectric.buildActivity(BusinessDetailActivity.class,
				new Intent(app, BusinessDetailActivity.class).putExtra("business_id", 1).putExtra("customer_id", 1))
				.setup().get();
		// 陈静's reply to his visit of this business is unread: the bar opens the replies
		final TextView unread = (TextView) business.findViewById(R.id.unread_reply_text);
		Logins.waitFor("the unread reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return unread.getVisibility() == View.VISIBLE;
			}
		});
		unread.performClick();
		CustomerProgressNewlyReply replies = (CustomerProgressNewlyReply) SaleBusinessJobTest.next(app, business);
		ListView list = (ListView) replies.findViewById(R.id.daily_data_list);
		SaleBusinessJobTest.waitRows(list, "the reply", "客户下周要报价单");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				Screens.dump(row, "", sb);
			}
			if (sb.toString().contains("客户下周要报价单")) {
				list.performItemClick(null, i, 0);
			}
		}
		final CustomerProgressNewlyInfoReply info = (CustomerProgressNewlyInfoReply) SaleBusinessJobTest.next(app, replies);
		Logins.waitFor("the follow-up with its reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = Screens.texts(info);
				return t.contains("上门演示了新款复印机") && t.contains("客户下周要报价单");
			}
		});

		// write a follow-up from the business's menu
		business.findViewById(R.id.menu_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.business_follow).performClick();
		CustomerCreateFollow follow = (CustomerCreateFollow) SaleBusinessJobTest.next(app, business);
		GridView labels = (GridView) follow.findViewById(R.id.follow_lebel_grid);
		labels.performItemClick(labels.getAdapter().getView(1, null, labels), 1, 0);
		assertEquals("电话记录", ((TextView) follow.findViewById(R.id.follow_type)).getText().toString());
		SaleBusinessJobTest.type(follow, R.id.follow_edit, "电话沟通了付款方式");
		follow.findViewById(R.id.complete_text).performClick();
		SaleBusinessJobTest.waitFinish(follow);
		assertEquals(10021, shadowOf(follow).getResultCode());
		JSONObject stored = server.getData().find("follow_records", "pro_id",
				shadowOf(follow).getResultIntent().getIntExtra("progress_Id", 0));
		assertEquals("电话沟通了付款方式", stored.getString("content"));
		assertEquals(1, stored.getInt("business_id"));
		assertEquals("电话记录", stored.getString("lebel"));
	}

	private static View find(View v, String label) {
		if (v.getId() == R.id.item_layout
				&& label.equals(((TextView) v.findViewById(R.id.item_text)).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
