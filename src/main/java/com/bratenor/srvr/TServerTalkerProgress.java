package com.bratenor.srvr;

/**
 * Progress of a server conversation, reported to the server talker's observer.
 */
public enum TServerTalkerProgress
{
	STP_NONE,
	STP_SEND_ACCESS,
	STP_SEND_REGISTER,
	STP_SEND_CONNECT,
	STP_SEND_BEHAVIOR,
	STP_SEND_TOPOLOGY,
	STP_LAST_PACKET_FAILED,
	STP_SESSION_EXPIRED,
	STP_CONVERSATION_SUCCEEDED,
}
