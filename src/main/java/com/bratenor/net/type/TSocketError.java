/*
 * Kinds of socket error: general, resolving, timeout and refused connection.
 */
package com.bratenor.net.type;

public enum TSocketError
{
    SRT_GENERAL_ERROR,
    SRT_RESOLVE,
    SRT_TIMEOUT,
    SRT_CONNECTION_REFUSED
}
