/*
 * Finds a notification's reply action and wraps it as a models.Action together with the given
 * package name. The platform actions are searched first; only when none of them has a RemoteInput
 * are the WearableExtender actions tried, and their support-library inputs are rebuilt as platform
 * inputs by toPlatform.
 */
package br.com.rd.whats_bot.utils;

import android.app.Notification;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.List;

import models.Action;

public class NotificationUtils {

    /**
     * The notification's reply action: the first action carrying a RemoteInput, looked for in the
     * notification's own actions and then in its wearable actions. Null when there is none.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public static Action getQuickReplyAction(Notification notification, String packageName) {
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                // An action with a null or empty input array cannot take a typed reply and is
                // skipped.
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    return new Action(action.actionIntent, action.getRemoteInputs(), packageName);
                }
            }
        }
        // WearableExtender reads the wearable actions from the notification's extras; with none
        // present the list is empty and the method falls through to null.
        List<NotificationCompat.Action> wearableActions = new NotificationCompat.WearableExtender(notification).getActions();
        for (NotificationCompat.Action action : wearableActions) {
            RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs != null && remoteInputs.length > 0) {
                return new Action(action.getActionIntent(), toPlatform(remoteInputs), packageName);
            }
        }
        return null;
    }

    /**
     * The wearable actions come with the support library's RemoteInput; the reply needs the
     * platform's.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    private static android.app.RemoteInput[] toPlatform(RemoteInput[] remoteInputs) {
        android.app.RemoteInput[] result = new android.app.RemoteInput[remoteInputs.length];
        for (int i = 0; i < remoteInputs.length; i++) {
            // Result key, label, choices, free-form flag and extras are copied one by one, since
            // the support and platform RemoteInput classes are separate types.
            result[i] = new android.app.RemoteInput.Builder(remoteInputs[i].getResultKey())
                    .setLabel(remoteInputs[i].getLabel())
                    .setChoices(remoteInputs[i].getChoices())
                    .setAllowFreeFormInput(remoteInputs[i].getAllowFreeFormInput())
                    .addExtras(remoteInputs[i].getExtras())
                    .build();
        }
        return result;
    }
}
