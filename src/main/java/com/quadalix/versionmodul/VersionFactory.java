package com.quadalix.versionmodul;

import android.content.Context;

import com.quadalix.R;

import java.util.ArrayList;

import org.talbenor.system.UserConfig;

/**
 * Decides the work page's modules for the team's pay edition. The titles are the module names the
 * work grid (WorkItemManger, WorkModulDataManger.getModulData) files its items under: office
 * (sign, reports, applications, location records ...), CRM (customers, sale chances, dashboard,
 * ranking ...) and culture (news, rules, staff stars, community). Pay type 30 is the edition
 * without CRM. Until initModul runs after login the list is empty.
 */
public class VersionFactory {

	private static VersionFactory factory;

	private Context context;

	private ArrayList<String> modulList = new ArrayList<String>();

	private VersionFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized VersionFactory getIntence(Context context) {
		if (factory == null) {
			factory = new VersionFactory(context);
		}
		return factory;
	}

	public synchronized ArrayList<String> getModulList() {
		return new ArrayList<String>(modulList);
	}

	public synchronized void initModul(int payType, UserConfig config) {
		modulList.clear();
		modulList.add(context.getString(R.string.modul_office_text));
		if (payType != 30) {
			modulList.add(context.getString(R.string.modul_crm_text));
		}
		modulList.add(context.getString(R.string.modul_culture_text));
	}
}
