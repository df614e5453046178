package com.ixvilix.unity.utils;

import android.webkit.CookieManager;

public class NetWork {

    /**
     * True when the network answers; the log library runs the same check.
     */
    public static boolean ping() {
        return com.example.mlog.utils.NetWork.ping();
    }

    /**
     * Hands the SSO token to the web views as the tokenId cookie of domain, so pages of the SSO
     * domain open signed in.
     */
    public static void injectBipCookie(String token, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://" + domain, "tokenId=" + token + "; Domain=" + domain + "; Path=/");
        cookieManager.flush();
    }
}
