// Stand-in for the Mi push SDK's message types (push service not served).
package com.xiaomi.push;

public enum hh {
    Notification
}
