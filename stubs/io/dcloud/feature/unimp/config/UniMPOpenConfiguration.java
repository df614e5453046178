// Stand-in for the uni mini-program SDK (host program, not served): how a mini-program is opened.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    /** Data the mini-program reads at start. */
    public JSONObject extraData;
    /** Launch arguments; the plain host hands the mini-program extraData only. */
    public JSONObject arguments;
    /** Page to open instead of the mini-program's first page. */
    public String redirectPath;
}
