/*
 * Drives the main screen into the chat screen and checks that each sent message is listed followed
 * by the agent's answer. The test saves two rules and marks the number as saved in the
 * package-named preferences. It then clicks the chat menu item and builds ActivityChat from the
 * intent the main screen started. send types and clicks, waitFor polls the list until the answer
 * rows appear, and texts lays the list out to read what it shows.
 */
package br.com.rd.whats_bot.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import apiai.standin.QueryServer;
import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.utils.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any activity is built, so the chat has
        // something to query when a message is sent.
        QueryServer.start();
    }

    @Test
    public void mainMenuOpensChatWithRuleTokenAndAgentAnswers() throws Exception {
        // This "contains" rule has an empty token and is saved first, so the token assertion below
        // shows the menu used the ARBOT-typed rule and not simply the first stored row.
        Rule other = new Rule();
        other.setTipoRegra(Constants.TIPO_DE_REGRA_CONTEM);
        other.setTokenDialogFlow("");
        other.save();
        Rule dialogFlow = new Rule();
        dialogFlow.setTipoRegra(Constants.TIPO_DE_REGRA_I_A_ARBOT);
        dialogFlow.setTokenDialogFlow("token-agente");
        dialogFlow.save();
        // Written before MainActivity is built, so the main screen already reads the number as
        // saved when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(),
                Context.MODE_PRIVATE).edit().putBoolean(Constants.NUMERO_SALVO, true).apply();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_chat_dialogflow);
        // The popped intent is handed to buildActivity unchanged, so ActivityChat receives the
        // "token" extra as it would on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), intent.getComponent().getClassName());
        assertEquals("token-agente", intent.getStringExtra("token"));

        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // The leading and trailing spaces are dropped: " oi " is listed as "oi" and answered "Você
        // disse: oi".
        send(chat, " oi ");
        // Each send adds two rows, the message and its answer, so the expected count goes 2, then
        // 4.
        waitFor(rows, 2);
        send(chat, "quero o preço");
        waitFor(rows, 4);
        // A whitespace-only message. After a second of looper time the final list still has 4
        // rows, so it adds neither a row nor an answer.
        send(chat, "   ");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("oi", "Você disse: oi", "quero o preço", "Você disse: quero o preço"), texts(rows));
    }

    private static void send(ActivityChat chat, String text) {
        ((TextView) chat.findViewById(R.id.message_text)).setText(text);
        chat.findViewById(R.id.send).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the list holds the given number of rows (the answer comes from a worker). */
    private static void waitFor(RecyclerView rows, int count) throws InterruptedException {
        // The deadline is 20 s: 20_000_000_000 ns.
        long end = System.nanoTime() + 20_000_000_000L;
        while (rows.getAdapter().getItemCount() < count && System.nanoTime() < end) {
            // Real sleep gives the answering thread time to post. idleFor then advances the looper
            // 100 ms and runs what it posted.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(count, rows.getAdapter().getItemCount());
    }

    private static List<String> texts(RecyclerView rows) {
        // Without measure and layout the RecyclerView has no child views, and getChildCount would
        // be 0. Only rows that fit in 4000 px are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_message_body)).getText().toString());
        }
        return texts;
    }
}
