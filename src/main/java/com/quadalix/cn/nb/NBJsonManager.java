package com.quadalix.cn.nb;

import org.talbenor.data.TeamApplication;

/**
 * Replies of the report-form (NB) screens, which are not part of this program: their lists reach
 * any screen as JsonLogic's broadcast json. The pending NB tips are NbPlusTipsJsonManager's.
 */
public class NBJsonManager {

	public NBJsonManager(TeamApplication ta) {
	}

	public void onRevGetMyManageReportForms(String json) {
	}

	public void onRevGetMyNeedReportForms(String json) {
	}

	public void onRevGetNBusinessTeamList(String json) {
	}
}
