/*
 * Builds two rules through the shared editor helpers, a welcome rule and an exact "oi" rule tied
 * to Ana, and then checks the main list after a pause and resume. It then starts
 * NotificationService and posts two WhatsApp-style messages from Ana, reading the answers back
 * from the reply broadcasts. The rules and the "run" flag are all stored before the service is
 * created, and the service's cached data is reset before each test.
 */
package br.com.rd.whats_bot.bd;

import static br.com.rd.whats_bot.activity.EditorSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.activity.AdicionarRegrasActivity;
import br.com.rd.whats_bot.activity.MainActivity;
import br.com.rd.whats_bot.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuleReadBackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearServiceState() {
        // Goes through the service's static listener, so the reset needs no service instance and
        // runs before this test saves any rule.
        NotificationService.onDataChanged.onDataChanged();
    }

    @Test
    public void rulesSavedByTheEditorAreReadByTheMainListAndTheService() {
        phoneContacts("Ana", "+55 11 91234-5678");
        ActivityController<MainActivity> main = mainScreen();
        AdicionarRegrasActivity editor = newRule(main.get(), 2, "Boas-vindas", null, false);
        answers(editor, "Bem-vindo!");
        save(editor);
        editor = newRule(main.get(), 1, "Oi", "oi", false);
        type(editor, R.id.input_contatos, "Ana;");
        answers(editor, "Olá, Ana");
        save(editor);

        // The list is read only after this pause and resume, once both editors have saved; the
        // expected rows follow save order, welcome rule first.
        main.pause().resume();
        assertEquals(asList("Boas-vindas | Todos os contatos que o app ainda não respondeu | Respostas: Bem-vindo!",
                "Oi | Mensagem recebida: oi | Respostas: Olá, Ana"), listed(main.get()));

        // The "run" flag goes into the package-named preferences before the service is built;
        // NotificationServiceTest sets the same key in its setUp.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("run", true).apply();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The first message gets the welcome rule's answer; once Ana is answered, the welcome query
        // skips her and the RULECONTACTS query finds the exact rule for her.
        service.onNotificationPosted(whatsApp("Ana", "bom dia"));
        // Seven seconds of looper time let the delayed answer go out and be recorded before the
        // second message is posted, and the second answer depends on that record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        service.onNotificationPosted(whatsApp("Ana", "oi"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Both answers come from broadcasts of the reply action, in the order the messages were
        // posted.
        assertEquals(asList("Bem-vindo!", "Olá, Ana"), replies());
    }

    /**
     * Builds a notification posted by the "com.whatsapp" package, with the sender as title, the
     * text as body and one "Responder" action whose RemoteInput key is "text".
     */
    private StatusBarNotification whatsApp(String sender, String text) {
        // Request code 0 and the same intent are used on every call, so both messages share one
        // reply PendingIntent and their answers are told apart only by order.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), 0);
        Notification.Action action = new Notification.Action.Builder(
                Icon.createWithResource(app, R.drawable.logo_whatbot_orange), "Responder", reply)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build();
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(R.drawable.logo_whatbot_orange).addAction(action).build();
        // Title and text go straight into the standard extras instead of through the builder.
        notification.extras.putString(Notification.EXTRA_TITLE, sender);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** The answers sent through the notifications' reply actions, in order. */
    private List<String> replies() {
        List<String> texts = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with the "reply" action count, so any other broadcast is left out.
            if ("reply".equals(sent.getAction())) {
                texts.add(RemoteInput.getResultsFromIntent(sent).getCharSequence("text").toString());
            }
        }
        return texts;
    }
}
