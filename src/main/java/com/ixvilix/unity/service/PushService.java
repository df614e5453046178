/*
 * Empty subclass of the JPush common service; all behaviour is inherited.
 */
package com.ixvilix.unity.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
