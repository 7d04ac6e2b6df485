package com.bratenor.behave;

/**
 * A virtual session is one the behavior manager opens or closes by itself, for example when a
 * session is cut at its maximum length, rather than on a real connection change.
 */
public enum TVirtualSession
{
	VS_NON_VIRTUAL_SESSION,
	VS_VIRTUAL_SESSION
}
