/*
 * Passes an asset cookie and a file name to a native XML-asset open call, with a fixed first
 * argument, and drops its result.
 */
package com.ixvilix.unity.jni;

public class NativeMethods {

    public void openXmlBlockAsset(int assetCookie,String fileName){
         nativeOpenXmlAsset(123456,assetCookie,fileName);
    }

    private static native long nativeOpenXmlAsset(long ptr, int cookie, String fileName);
}
