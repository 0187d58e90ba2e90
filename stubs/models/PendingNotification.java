package models;

// Stand-in for the notification helper library's PendingNotification model (not served): a
// posted notification waiting to be handled. Two are equal when their notifications' keys are.

import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

import java.util.concurrent.ScheduledFuture;

@RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
public class PendingNotification {

    private final StatusBarNotification sbn;
    private String dismissKey;
    private ScheduledFuture<?> scheduledFuture;

    public PendingNotification(StatusBarNotification sbn) {
        this.sbn = sbn;
        this.dismissKey = sbn.getKey();
    }

    public StatusBarNotification getSbn() {
        return sbn;
    }

    public String getDismissKey() {
        return dismissKey;
    }

    public void setDismissKey(String dismissKey) {
        this.dismissKey = dismissKey;
    }

    public ScheduledFuture<?> getScheduledFuture() {
        return scheduledFuture;
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingNotification)) {
            return false;
        }
        return sbn.getKey().equals(((PendingNotification) o).sbn.getKey());
    }

    @Override
    public int hashCode() {
        return sbn.getKey().hashCode();
    }
}
