/*
 * Empty notification listener; SmartAnswer names it when asking for active media sessions.
 */
package com.bramevan.autoearpickup.Activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService
{
}
