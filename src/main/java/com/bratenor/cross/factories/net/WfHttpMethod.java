/*
 * The request kinds WfApacheHttpThread builds; an upload is a file POST.
 */
package com.bratenor.cross.factories.net;

public enum WfHttpMethod
{
    HTTP_GET, HTTP_POST, HTTP_FILE_UPLOAD
}
