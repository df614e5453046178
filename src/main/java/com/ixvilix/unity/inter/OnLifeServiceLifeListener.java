/*
 * Callback pair for a life service binding: one for a successful bind, one for disconnect.
 */
package com.ixvilix.unity.inter;

public interface OnLifeServiceLifeListener {
    void onBindLifeServiceSuccess();
    void onBindLifeServiceDisConnect();
}
