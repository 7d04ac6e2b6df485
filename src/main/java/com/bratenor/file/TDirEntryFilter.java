/*
 * Chooses which folder-listing entries to keep: all, files, or folders.
 */
package com.bratenor.file;

public enum TDirEntryFilter
{
    ALLITEMS,
    FILES_ONLY,
    DIRECTORIES_ONLY
}
