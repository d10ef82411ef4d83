/*
 * Leanplum calls one of the two customize overloads, depending on whether it builds the
 * notification with NotificationCompat or the platform Notification.Builder. Both apply the same
 * small icon, primary colour and auto-cancel.
 */
package via.rider.util;

import android.app.Notification;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;

import via.rider.ViaRiderApplication;

import viavan.rider.R;

/** Gives Leanplum push notifications the app's notification icon and colour. */
public class PushCustomizer implements LeanplumPushNotificationCustomizer {

    @Override
    public void customize(NotificationCompat.Builder builder, Bundle notificationPayload) {
        // The colour is resolved through the application instance rather than a passed context;
        // auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary))
                .setAutoCancel(true);
    }

    @Override
    public void customize(Notification.Builder builder, Bundle notificationPayload, Notification.Style style) {
        // Matches the compat overload, so both builder paths look the same.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorPrimary))
                .setAutoCancel(true);
    }
}
