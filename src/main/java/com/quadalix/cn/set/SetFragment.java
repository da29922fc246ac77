/*
 * A settings page that fills the user's name and team from UserInfo when its view is created.
 * Logging out runs the exit-or-annul step and then opens the login screen.
 */
package com.quadalix.cn.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.login.LoginActivity;

import org.talbenor.data.TeamApplication;

/**
 * Settings page: the user's name and team, and logging out back to the login screen.
 */
public class SetFragment extends Fragment {

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_set, container, false);
		mView.findViewById(R.id.logout_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout();
			}
		});
		// Runs after mView is assigned, so the null check in onRevLoginVerify passes and the texts
		// are filled on first display.
		onRevLoginVerify();
		return mView;
	}

	/**
	 * Public so the host can refresh the texts later; before onCreateView has run it returns
	 * without touching anything.
	 */
	public void onRevLoginVerify() {
		if (mView == null) {
			return;
		}
		TeamApplication ta = (TeamApplication) getActivity().getApplication();
		((TextView) mView.findViewById(R.id.name_text)).setText(ta.getUserInfo().getNick_name());
		((TextView) mView.findViewById(R.id.team_text)).setText(ta.getUserInfo().getTeam_name());
	}

	// 退出登录，回到登录界面
	private void onLogout() {
		TeamApplication ta = (TeamApplication) getActivity().getApplication();
		Intent intent = new Intent(ta, LoginActivity.class);
		// NEW_TASK is required because the activity is started from the application context;
		// CLEAR_TOP removes any activities above an existing login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Runs before the login screen is started, so the login screen opens after this step has
		// finished.
		ta.getExitOrAnnul().onAnnulToLogin();
		ta.startActivity(intent);
	}
}
