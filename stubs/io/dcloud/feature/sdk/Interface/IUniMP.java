// Stand-in for the uni mini-program SDK (host program, not served): handle on an opened mini-program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    /** Closes the mini-program's screen; false when it is not open. */
    boolean closeUniMP();
}
