/*
 * Supplies the app-specific answers a diagnostic monitor base class asks for: whether to attach a
 * file, the feedback mail's recipient, subject and body, a log tag, a version string, the run
 * length and activation time, an Android context, and a hook run before the service stops. The
 * diagnostic-mode setting ties several of these together. It decides whether a file is attached,
 * and `beforeStopService` switches it off. The mail body appends app data to whatever the base
 * class produces.
 */
package com.bratenor.engine.monitor;

import android.content.Context;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.Global;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiOverridePrefsDefaults;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.monitor.infra.BaseSpecificInfo;

import java.sql.Timestamp;

public class WeFiSpecificMonitorInfo extends BaseSpecificInfo {
	
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final String WEFI_TAG = "WeFiSrvMon";


	private static final String EMAIL_SUBJECT_VALUE_PREFIX = "WeFi ";
	private static final String EMAIL_SUBJECT_FEEDBACK_VALUE_SUFFIX = " - User Feedback";

	@Override
	public boolean shouldAttachFile() {
		// A file is attached only while diagnostic mode is on, so once `beforeStopService` has
		// cleared the flag this returns false.
		return SingleWeFiApp.settingChanger().getDiagnosticMode();
	}
	
	@Override
	public String getMailAddress() {
		String feedbackMail = WeFiOverridePrefsDefaults.getInstance().engine_getFeedbackMailAddress();	
		return feedbackMail;
	}

	@Override
	public String getMailSubject() {
		StringBuilder subject = new StringBuilder();
		// Built as prefix, version in parentheses, then the feedback suffix; with version "A , B"
		// the result is "WeFi  (A , B)  - User Feedback".
		subject.append(EMAIL_SUBJECT_VALUE_PREFIX).
				append(" (").append(getWefiVersion()).append(") ").				
				append(EMAIL_SUBJECT_FEEDBACK_VALUE_SUFFIX);		
		
		return subject.toString();
	}

	@Override
	public String getMailBody() {
		StringBuilder emailBody = new StringBuilder();
		// The body is assembled in order: the base class's body, generic data, a CRLF, the
		// error-config extra info, then a heading and the inner-files description, each followed
		// by CRLF.
		emailBody.append(super.getMailBody());
		emailBody.append(Global.createGenericData());	
		emailBody.append("\r\n");
		emailBody.append(ErrorReportsMngr.getErrorConfig().extraInfo());
		emailBody.append("Files under WeFi root:").append("\r\n");
		emailBody.append(SingleServiceContext.getInstance().getInnerFilesDesc()).append("\r\n");
		return emailBody.toString();

	}
	

	@Override
	public String getLogTag() {
	    return WEFI_TAG;
	}
	

	@Override
	protected String getWefiVersion() {
		// Joins two version sources with " , ", and the subject line embeds this string.
		return WeFiVersionManager.weFiVer() + " , " + CoreFactory.GetVersion();
	}

	@Override
	public int getRunDuration() {
		// The duration setting is stored as text, so a non-numeric or empty value makes `parseInt`
		// throw `NumberFormatException`; the result is in minutes.
		int duration = Integer.parseInt(SingleWeFiApp.settingChanger().getDiagnosticDurationInMinutes());
		return duration;
	}

	@Override
	public Timestamp getActivationTime() {
		return EnginePrefs.getInstance().getDiagnosticActivateTime();
	}

	@Override
	public Context getContext() {		
		return SingleWeFiApp.getInstance().App().getApplicationContext();
	}

	@Override
	public void beforeStopService() {
		SingleWeFiApp.settingChanger().setDiagnosticMode(false);
	}



}
