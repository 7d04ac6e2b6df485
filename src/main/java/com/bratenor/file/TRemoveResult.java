/*
 * Outcome of a remove: the item was deleted, or there was none.
 */
package com.bratenor.file;

public enum TRemoveResult
{
    REMOVED,
    DID_NOT_EXIST
}
