package com.calteren.wamiAPP.interfaces;

import com.calteren.wamiAPP.notifications.NotificationActivity;

/**
 * Base of the screens that show an offline map beside their content; the map lives in an
 * OfflineMapFragment, so nothing more is needed here.
 */
public abstract class SherlockFragmentActivityOfflineMapAbs extends NotificationActivity {
}
