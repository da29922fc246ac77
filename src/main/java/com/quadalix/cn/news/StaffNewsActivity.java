/*
 * Fills a read-only profile page: the staff id from the launching intent picks an entry in the
 * application's department data, whose name fills both the title and the name field, and whose
 * department id is looked up again for the department name.
 */
package com.quadalix.cn.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;

import org.talbenor.data.TeamApplication;

/**
 * One staff member (extra "StaffId"): name, position and department.
 */
public class StaffNewsActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its views.
		setContentView(R.layout.activity_staff_news);
		init();
	}

	private void init() {
		TeamApplication ta = (TeamApplication) getApplication();
		// A missing extra gives id 0.
		int staffId = getIntent().getIntExtra("StaffId", 0);
		StaffItem item = ta.getDepartData().getStaffMap(staffId);
		((TextView) findViewById(R.id.title_text)).setText(item.getUserName());
		((TextView) findViewById(R.id.name_text)).setText(item.getUserName());
		((TextView) findViewById(R.id.position_text)).setText(item.getUserPosition());
		((TextView) findViewById(R.id.depart_text))
				.setText(ta.getDepartData().getDepartMap(item.getDepart_Id()).getDepartName());
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
