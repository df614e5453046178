package com.ixvilix.unity;

/**
 * A 400 reply of the portal: HTTP status, the server's code and msg, and the URL called.
 */
public class BusinessError {
    private int rawCode;
    private String code;
    private String msg;
    private String api;

    public BusinessError() {
    }

    public void setRawCode(int rawCode) {
        this.rawCode = rawCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
