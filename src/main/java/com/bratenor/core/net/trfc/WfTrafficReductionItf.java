/*
 * Declares the checks for whether a bandwidth test, server talker conversation, cache file
 * download or behavior report may run now, plus calls that report completion and set flags.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.xcpt.WfException;

public interface WfTrafficReductionItf extends WfUnknownItf
{
	boolean CanTestBw(TConnType connType) throws WfException;
	void SetForceTalk(boolean forceTalk);
	boolean CanStartServerTalkerConversation(boolean isRegistered);
	void SetIsForBehavior(boolean isForBehavior);
	void ServerTalkerConversationCompleted(TServerTalkerCompletion completion);
	long LastCellServerTalkTime();
	boolean CanDownloadCommunityCacheFiles();
	void CommunityCacheFilesDownloadCompleted();
	boolean CanSendBehaviorReport();
}
