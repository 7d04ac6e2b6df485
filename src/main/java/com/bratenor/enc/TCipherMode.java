/*
 * Direction passed to WfCipherItf.Init: encrypt or decrypt.
 */
package com.bratenor.enc;

public enum TCipherMode
{
    CRM_ENCRYPT,
    CRM_DECRYPT
}
