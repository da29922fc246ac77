/*
 * Collects team, account and password, prefilled from saved logins, and starts the login by
 * sending request 11 to the configured login server through TcpManager. Replies arrive as
 * broadcasts, and LoginReceiver forwards them only while isLogging is set. A failed reply 11, a
 * connection broadcast or a failing login reply tears down the TCP connection and re-enables the
 * button. A login reply with 0 < result < 20000 opens the main screen and finishes this one.
 * onCreate and onNewIntent both refill the saved accounts and show any prompt the intent carries.
 */
package com.quadalix.cn.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ExistDialog;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.logic.TextLogic;
import org.talbenor.system.SystemConfig;

/**
 * The launcher: team, account and password (saved accounts offered), login through the login
 * server of the settings. Also shown after a kick-out ("Login_Json") or a forced re-login
 * ("Login_Json_Type": 1030 account info changed, -100 experience ended).
 */
public class LoginActivity extends MyActivity {

	/**
	 * Started by class name rather than by class reference.
	 */
	private static final String MAIN_ACTIVITY = "com.quadalix.cn.main.MainFragmentActivity";

	private TeamApplication mApplication;
	private EditText login_team_edit, login_password_edit;
	private AutoCompleteTextView login_account_edit;
	private TextView login_state_text;
	private Button login_button;
	private LoginData mLoginData;
	private ExistDialog mExistDialog;
	private LoginReceiver mReceiver;
	/**
	 * True from a login click until success or failure; replies outside that window are dropped.
	 */
	private boolean isLogging;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mApplication = (TeamApplication) getApplication();
		login_team_edit = (EditText) findViewById(R.id.login_team_edit);
		login_account_edit = (AutoCompleteTextView) findViewById(R.id.login_account_edit);
		login_password_edit = (EditText) findViewById(R.id.login_password_edit);
		login_state_text = (TextView) findViewById(R.id.login_state_text);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogin();
			}
		});
		initSavedAccounts();

		mReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		filter.addAction("org.talbenor.data.Connect.Action");
		// Lives as long as the activity; unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		// The dialog's only button just closes it.
		mExistDialog = new ExistDialog(this, new ExistDialog.OnExistListener() {
			@Override
			public void onExistLeftListener(String tag) {
				mExistDialog.cancelDialog();
			}
		});
		showLoginPrompt(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls see the newest intent.
		setIntent(intent);
		initSavedAccounts();
		showLoginPrompt(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** Offers the saved accounts and fills in the newest one. */
	private void initSavedAccounts() {
		// A fresh LoginData each time, so calling again from onNewIntent doesn't append the
		// accounts twice.
		mLoginData = new LoginData();
		mApplication.getSQLiteHelper().queryLoginInfo(this, mLoginData);
		ArrayList<String> accounts = new ArrayList<String>();
		for (int i = 0; i < mLoginData.getEmailListSize(); i++) {
			accounts.add(mLoginData.getEmailListItem(i));
		}
		login_account_edit.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, accounts));
		login_account_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAccount(mLoginData.getEmailMap((String) parent.getItemAtPosition(position)));
			}
		});
		// The first entry is the newest saved login.
		if (accounts.size() > 0) {
			showAccount(mLoginData.getEmailMap(accounts.get(0)));
		}
	}

	private void showAccount(LoginItem item) {
		if (item == null) {
			return;
		}
		login_account_edit.setText(item.getAccount());
		login_password_edit.setText(item.getPassword());
		// Team id 0 is shown as an empty field, which onLogin turns back into 0.
		login_team_edit.setText(item.getTeamId() == 0 ? "" : String.valueOf(item.getTeamId()));
	}

	/** The reason the user is back on this screen, if any. */
	private void showLoginPrompt(Intent intent) {
		String prompt = null;
		String json = intent.getStringExtra("Login_Json");
		// A kick-out message takes precedence over the re-login type extra.
		if (json != null) {
			prompt = getString(R.string.login_kick_text);
			try {
				JSONObject person = new JSONObject(json);
				// A non-empty decoded content replaces the default kick text; unreadable JSON
				// leaves the default.
				if (!person.isNull("content")) {
					String content = TextLogic.getIntent().deCodeUrl(person.getString("content"));
					if (!TextUtils.isEmpty(content)) {
						prompt = content;
					}
				}
			} catch (Exception e) {
			}
		} else {
			// The default 0 matches neither case, so no dialog appears.
			int type = intent.getIntExtra("Login_Json_Type", 0);
			if (type == 1030) {
				prompt = getString(R.string.login_info_changed_text);
			} else if (type == -100) {
				prompt = getString(R.string.login_experience_end_text);
			}
		}
		if (prompt != null) {
			mExistDialog.showDialog("Login", prompt, R.string.dialog_ok_text);
		}
	}

	private void onLogin() {
		String account = login_account_edit.getText().toString().trim();
		// Not trimmed, so leading or trailing spaces stay part of the password.
		String password = login_password_edit.getText().toString();
		String team = login_team_edit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			login_state_text.setText(R.string.login_input_account);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			login_state_text.setText(R.string.login_input_password);
			return;
		}
		int teamId = 0;
		try {
			// An empty field gives 0. Input like "12a" or a value beyond int range throws and
			// shows the team error.
			teamId = TextUtils.isEmpty(team) ? 0 : Integer.parseInt(team);
		} catch (NumberFormatException e) {
			login_state_text.setText(R.string.login_team_error);
			return;
		}
		// Written into the application's shared login item, where later steps of the login read
		// it.
		LoginItem item = mApplication.getLoginItem();
		item.setAccount(account);
		item.setPassword(password);
		item.setTeamId(teamId);
		isLogging = true;
		// Disabled so a second click can't start another login while one is pending.
		login_button.setEnabled(false);
		login_state_text.setText(R.string.login_doing_text);
		byte[] data = new LoginJsonManager(mApplication.getClientAPI()).getLoginAddrJson(teamId, 0);
		SystemConfig config = SystemConfig.getIntence(this);
		mApplication.getTcpManager().onLoginConnect(config.getLoginHost(), config.getLoginPort(), data);
	}

	private void onLoginFailed(int resId) {
		isLogging = false;
		// Closes the connection opened for this attempt before the user can retry.
		mApplication.getTcpManager().onDestroyTcp();
		login_button.setEnabled(true);
		login_state_text.setText(resId);
	}

	private void onLoginResult(int type, String json) {
		// A null or unreadable reply keeps 20001, which counts as a failure below.
		int result = 20001;
		try {
			result = new JSONObject(json).optInt("result", 20001);
		} catch (Exception e) {
		}
		// For reply 11, only failure is handled here. A result below 20000 keeps isLogging set and
		// waits for reply 100 or 189.
		if (type == 11) {
			if (result >= 20000) {
				onLoginFailed(R.string.login_team_error);
			}
		} else if (result > 0 && result < 20000) {
			isLogging = false;
			login_state_text.setText("");
			Intent intent = new Intent();
			intent.setClassName(this, MAIN_ACTIVITY);
			startActivity(intent);
			finish();
		} else {
			// 20002 shows the password error; every other failing result shows the generic text.
			onLoginFailed(result == 20002 ? R.string.login_password_error : R.string.login_failed_text);
		}
	}

	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isLogging) {
				return;
			}
			if ("org.talbenor.data.Connect.Action".equals(intent.getAction())) {
				onLoginFailed(R.string.login_connect_error);
				return;
			}
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			// Other reply types are ignored while logging in.
			if (type == 11 || type == 100 || type == 189) {
				onLoginResult(type, intent.getStringExtra("org.talbenor.data.JsonClient.json"));
			}
		}
	}
}
