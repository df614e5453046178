// Stand-in for the Mi push SDK's client info message (push service not served): a plain holder.
package com.xiaomi.push;

import java.util.Map;

public class ig {

    private String appId;
    private String action;
    private String id;
    private Map<String, String> extra;

    public void b(String appId) {
        this.appId = appId;
    }

    public void c(String action) {
        this.action = action;
    }

    public void a(String id) {
        this.id = id;
    }

    public void a(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> a_5() {
        return extra;
    }

    @Override
    public String toString() {
        return action + " " + id + " app=" + appId + " " + extra;
    }
}
