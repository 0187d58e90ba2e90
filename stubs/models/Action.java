package models;

// Stand-in for the notification helper library's Action model (not served): a notification's
// reply action, which answers a message through the action's own PendingIntent.

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

public class Action {

    private final PendingIntent pendingIntent;
    private final RemoteInput[] remoteInputs;
    private final String packageName;

    public Action(PendingIntent pendingIntent, RemoteInput[] remoteInputs, String packageName) {
        this.pendingIntent = pendingIntent;
        this.remoteInputs = remoteInputs;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Sends the text as the answer to every RemoteInput of the action.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    public void sendReply(Context context, String msg) throws PendingIntent.CanceledException {
        Intent intent = new Intent();
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : remoteInputs) {
            results.putCharSequence(remoteInput.getResultKey(), msg);
        }
        RemoteInput.addResultsToIntent(remoteInputs, intent, results);
        pendingIntent.send(context, 0, intent);
    }
}
