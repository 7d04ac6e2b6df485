package com.bratenor.file;

import com.bratenor.xcpt.WfException;

import java.io.File;

public class WeFiFileUtils 
{
    /**
     * Key length in bytes. 16 bytes is an AES-128 key. The encrypted buffers use the AES block
     * size, 16, as block length and IV length, whatever the key length.
     */
    public final static int SECRET_KEY_LENGTH = 16;

    static private byte []  mSecretKey = new byte[SECRET_KEY_LENGTH];
    static private boolean  mSecretKeyInitialized = false;

    /**
     * First character of the platform separator: '/' on Android.
     */
    public static char Slash(){
    	return File.separator.charAt(0);
    }

    // Replaces every slash with correct slash (/ or \\)
    public static String ConvertSlash(String src) {
    	char slash = Slash();
    	int len = src.length();
    	StringBuilder builder = new StringBuilder(len);

    	// Both slash kinds are mapped, so "a\\b/c" becomes "a/b/c" where the separator is '/'.
    	for(int ii = 0; ii < len; ++ii){
    		char c = src.charAt(ii); 
    		if(c == '/' || c == '\\'){
    			builder.append(slash);
    		}else{
    			builder.append(c);
    		}
    	}
    	return builder.toString();
    }

    // Appends an end slash if missing and converts all slashes to the system separator
    public static String NormalizeDir(String dir) throws WfException {

    	int len = dir.length();
    	// An empty path is rejected here; charAt(len-1) below would otherwise throw.
    	if(len == 0) throw new WfException("Illegal directory path: length is 0");

    	StringBuilder builder = new StringBuilder(dir);

    	// add '/'
    	char c = dir.charAt(len-1);
    	if(c != '\\' && c != '/'){
    		builder.append('/');
    	}

    	// For example, "logs" becomes "logs/", and "a\\b" becomes "a/b/" where the separator is
    	// '/'.
    	return ConvertSlash(builder.toString());
    }

    public static String FileTransformation(){
        return "AES/CBC/PKCS5Padding";
    }

    /**
     * Returns the shared array itself, so a write to it changes the key for every later caller.
     */
    public static byte[] SecretKey(){
        InitSecretKey();
        return mSecretKey;
    }

    private static void InitSecretKey(){
        // The key is filled only on the first call.
        if(!mSecretKeyInitialized){
            int ii = 0;

            // placeholder key bytes
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;
            mSecretKey[ii++] = 0x00;

            mSecretKeyInitialized = true;
        }
    }
}
