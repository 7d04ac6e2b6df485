/*
 * Outcome of a create: the item was made now, or already existed.
 */
package com.bratenor.file;

public enum TCreateResult
{
    CREATED_NOW,
    ALREADY_EXISTED
}
