package com.bratenor.srvr;

/**
 * The Hessian requests of a server conversation.
 */
public enum THessianPacket
{
	HPT_NONE,
	HPT_ACCESS,
	HPT_REGISTER,
	HPT_CONNECT,
	HPT_BEHAVIOR,
	HPT_TOPOLOGY,
}
