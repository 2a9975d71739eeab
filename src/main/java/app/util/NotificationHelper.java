/*
 * Static wrappers that each apply one fixed value to a Notification.Builder, a NotificationChannel
 * or a Configuration, keeping these platform calls in one place.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

public abstract class NotificationHelper
{
	public static Notification.Builder clearTimeout(Notification.Builder builder)
	{
		return builder.setTimeoutAfter(0);
	}

	public static Notification.Builder createBuilder(Context context, String id)
	{
		return new Notification.Builder(context, id);
	}

	/**
	 * Both this method and createAvailabilityChannel use the same channel id, so a channel created
	 * there and registered with the manager can later be found here; before it is registered, this
	 * returns null.
	 */
	public static NotificationChannel getAvailabilityChannel(NotificationManager manager)
	{
		return manager.getNotificationChannel("com.google.android.gms.availability");
	}

	public static NotificationChannel createAvailabilityChannel(String name)
	{
		// High importance lets notifications on this channel make sound and appear as heads-up
		// alerts.
		return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
	}

	public static void setGroupAlertAll(Notification.Builder builder)
	{
		builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
	}

	public static void setColorMode(Configuration configuration, int value)
	{
            configuration.colorMode = value;
	}

	public static Notification.Builder setBadgeIconNone(Notification.Builder builder)
	{
		return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
	}

	public static Notification.Builder clearSettingsText(Notification.Builder builder)
	{
		return builder.setSettingsText(null);
	}

	public static Notification.Builder clearShortcutId(Notification.Builder builder)
	{
		return builder.setShortcutId(null);
	}

}
