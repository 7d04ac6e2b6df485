/*
 * Where writing begins when a file is opened: its start or its end.
 */
package com.bratenor.file;

public enum TOpenPos
{
    START,
    END
}
