// Stand-in for the Cloudwise mobile monitoring agent (not served): its thread hooks are no-ops.
package com.cloudwise.agent.app.mobile.events;

/**
 * Instrumentation hooks the monitoring agent puts at the start and end of each worker thread.
 */
public class MobileDispatcher {

    public static void CloudwiseThreadStart() {
    }

    public static void CloudwiseThreadEnd(String className, String methodName) {
    }
}
