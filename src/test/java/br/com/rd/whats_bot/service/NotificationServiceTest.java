/*
 * Robolectric tests that run NotificationService end to end. Each test stores rules with the
 * helpers at the bottom, starts the service and posts WhatsApp-style notifications that carry a
 * reply action. It then advances the main looper past the answer delay and reads the sent answers
 * back from the reply broadcasts. The test and the service share the DBFlow tables (rules,
 * answers, answered and ignored contacts), the package-named preferences and a fixed contacts
 * provider, and setUp prepares all three before any rule exists. Replies build up across posts
 * within one test, so each assertion lists every answer sent so far.
 */
package br.com.rd.whats_bot.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;

import apiai.standin.QueryServer;
import br.com.rd.whats_bot.activity.AdicionarRegrasActivity;
import br.com.rd.whats_bot.activity.EditorSteps;
import br.com.rd.whats_bot.bd.ContatosIgnorados;
import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.utils.Constants;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static br.com.rd.whats_bot.utils.Constants.TIPO_DE_REGRA_BEM_VINDO;
import static br.com.rd.whats_bot.utils.Constants.TIPO_DE_REGRA_CONTEM;
import static br.com.rd.whats_bot.utils.Constants.TIPO_DE_REGRA_EXATO;
import static br.com.rd.whats_bot.utils.Constants.TIPO_DE_REGRA_EXPRESSAO_REGULAR;
import static br.com.rd.whats_bot.utils.Constants.TIPO_DE_REGRA_I_A_ARBOT;
import static br.com.rd.whats_bot.utils.Constants.TIPO_RULE_CONTACT_PEOPLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * RemoteInput key of every reply action built here; replies() reads each sent answer under it.
     */
    private static final String KEY = "reply_text";
    /**
     * Minimum and maximum delay of every rule built here; the first test shows it counts in
     * seconds, since 4 seconds of looper time send nothing and the fifth sends both answers.
     */
    private static final int DELAY = 5;
    private static final List<String> NONE = Collections.emptyList();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented for each notification and used as both notification id and PendingIntent request
     * code; distinct codes keep the PendingIntents apart, because intents that differ only in
     * their "chat" extra would otherwise match and return the first one.
     */
    private int ids;

    /** The phone's contacts: Ana, Bia, Júlia and Otávio are people; any other name is taken for a group. */
    public static class Phones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort order and always returns the same four
         * rows.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{1, "1", "Ana", "+55 11 90000-0001"});
            c.addRow(new Object[]{2, "1", "Bia", "+55 11 90000-0002"});
            c.addRow(new Object[]{3, "1", "Júlia", "+55 11 90000-0003"});
            c.addRow(new Object[]{4, "1", "Otávio", "+55 11 90000-0004"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; the DialogFlow test expects its answer to the posted
        // message.
        QueryServer.start();
    }

    @Before
    public void setUp() {
        // Resets the service's cached rule data through its static listener before the test stores
        // anything.
        NotificationService.onDataChanged.onDataChanged();
        // Registers Phones under the contacts authority, so contact lookups in this test reach the
        // four fixed rows.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        // The licence test shows the service switching this flag off, so each test starts with it
        // on.
        prefs().edit().putBoolean("run", true).apply();
    }

    @Test
    public void answersThroughReplyActionAfterDelayLogsAndListsIt() {
        // The message holds "preço" in lower case and no "frete", so the answer relies on case
        // being ignored and on one "|"-separated term being enough.
        rule(TIPO_DE_REGRA_CONTEM, "PREÇO | frete", true, "Custa 10", "Frete grátis");
        NotificationService service = start();

        service.onNotificationPosted(sbn("Ana", "quero o preço"));
        // One second short of the delay nothing has been sent; the last second releases both
        // answers in stored order.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(DELAY - 1));
        assertEquals(NONE, replies());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Custa 10", "Frete grátis"), replies());
        // The first broadcast came from Ana's own reply PendingIntent, recognised by the "chat"
        // extra that sbn put in it.
        assertEquals("Ana", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("chat"));

        List<ContatosRespondidos> log = SQLite.select().from(ContatosRespondidos.class).queryList();
        assertEquals(1, log.size());
        assertEquals("Ana", log.get(0).getContato());
        assertEquals("quero o preço", log.get(0).getMensagem());
        // Several answers are logged joined with " & ".
        assertEquals("Custa 10 & Frete grátis", log.get(0).getRespostas());
        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1337);
        // Status notification 1337 lists each reply as contact: message -> answers.
        assertArrayEquals(new CharSequence[]{"Ana: quero o preço -> Custa 10 & Frete grátis"},
                status.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void exactRuleAnswersOnlyItsContact() {
        // The rule is tied to Ana, so Bia gets nothing and a trailing "?" breaks the match. The
        // last message differs from the rule only in the case of its first letter, so exact
        // matching ignores case but not punctuation.
        contact(rule(TIPO_DE_REGRA_EXATO, "Quero o preço", false, "Custa 10"), "Ana", TIPO_RULE_CONTACT_PEOPLE);
        NotificationService service = start();
        assertEquals(NONE, post(service, "Bia", "quero o preço"));
        assertEquals(NONE, post(service, "Ana", "quero o preço?"));
        assertEquals(Arrays.asList("Custa 10"), post(service, "Ana", "quero o preço"));
    }

    @Test
    public void phoneNumberSenderMatchesRuleByNumber() {
        contact(rule(TIPO_DE_REGRA_CONTEM, "preço", false, "Custa 10"), "+55 11 91234-5678", TIPO_RULE_CONTACT_PEOPLE);
        NotificationService service = start();
        // The same number with another area code gets nothing; the sender's title is the number
        // itself, which is not among the Phones rows.
        assertEquals(NONE, post(service, "+55 21 91234-5678", "quero o preço"));
        assertEquals(Arrays.asList("Custa 10"), post(service, "+55 11 91234-5678", "quero o preço"));
    }

    @Test
    public void groupTitleGetsTheAllGroupsRuleNotTheContactsOne() {
        // Both an all-contacts rule and an all-groups rule match; the title is no Phones name, so
        // only the group answer is sent.
        rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        Rule groups = rule(TIPO_DE_REGRA_CONTEM, "preço", false, "Oi, grupo");
        groups.setAllGroups(true);
        groups.save();
        NotificationService service = start();
        assertEquals(Arrays.asList("Oi, grupo"), post(service, "Família (3 mensagens)", "quero o preço"));
        // The logged contact loses the " (3 mensagens)" count and the accent: "Família (3
        // mensagens)" becomes "Familia".
        assertEquals("Familia", SQLite.select().from(ContatosRespondidos.class).queryList().get(0).getContato());
    }

    @Test
    public void accentedNamesMatchTheirContactRuleAndTheIgnoredList() {
        contact(rule(TIPO_DE_REGRA_CONTEM, "preço", false, "Oi, Júlia"), "Júlia", TIPO_RULE_CONTACT_PEOPLE);
        // This rule would answer "Oi, grupo" if the accented name were taken for a group, so the
        // single expected answer checks that Júlia matches her contact rule.
        Rule groups = rule(TIPO_DE_REGRA_CONTEM, "preço", false, "Oi, grupo");
        groups.setAllGroups(true);
        groups.save();
        new ContatosIgnorados("Otávio").save();
        NotificationService service = start();
        assertEquals(NONE, post(service, "Otávio", "quero o preço"));
        assertEquals(Arrays.asList("Oi, Júlia"), post(service, "Júlia", "quero o preço"));
    }

    @Test
    public void repetitionBlockWaitsItsMinutesAndStatusShowsTheLatestAnswer() {
        rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        // The repetition block is on for 5 minutes, so Ana's second message within that time gets
        // no answer and the list keeps one entry.
        prefs().edit().putBoolean("bloqueioOn", true).putInt("bloqueioRepeticao", 5).apply();
        NotificationService service = start();
        assertEquals(Arrays.asList("Custa 10"), post(service, "Ana", "quero o preço"));
        assertEquals(Arrays.asList("Custa 10"), post(service, "Ana", "qual o preço?"));
        ContatosRespondidos answered = SQLite.select().from(ContatosRespondidos.class).queryList().get(0);
        // Backdating the log entry by 6 × 60 × 1000 = 360000 ms puts it past the 5-minute block,
        // so the third message is answered.
        answered.setDate(new Date(System.currentTimeMillis() - 6 * 60 * 1000L));
        answered.save();
        assertEquals(Arrays.asList("Custa 10", "Custa 10"), post(service, "Ana", "e o preço?"));
        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1337);
        // EXTRA_TEXT holds only the newest reply, the one for "e o preço?".
        assertEquals("Ana: e o preço? -> Custa 10", status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notifyFlagTellsTheUserOfEachAnswerOnlyWhileOn() {
        rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        NotificationService service = start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        post(service, "Ana", "quero o preço");
        // With the notify preference off there is no per-answer notification; its id would be the
        // contact name's hashCode.
        assertNull(shadowOf(manager).getNotification("Ana".hashCode()));
        prefs().edit().putBoolean(Constants.NOTIFY_MESSAGE_RESPONDER, true).apply();
        post(service, "Bia", "quero o preço");
        // With the preference on, Bia's answer gets a notification titled with her name that shows
        // the answer text.
        Notification aviso = shadowOf(manager).getNotification("Bia".hashCode());
        assertEquals("Bia", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Custa 10", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void welcomeMessageOnlyWhenNotAnsweredInThreeDays() {
        rule(TIPO_DE_REGRA_BEM_VINDO, "", true, "Bem-vindo!");
        ContatosRespondidos old = new ContatosRespondidos();
        old.setContato("Bia");
        old.setMensagem("oi");
        old.setRespostas("Bem-vindo!");
        // Bia was last answered 4 × 24 × 3600 × 1000 = 345600000 ms ago, more than three days.
        old.setDate(new Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L));
        old.save();
        NotificationService service = start();
        // Ana has no log entry and is welcomed; her second message follows right after and gets
        // nothing more.
        assertEquals(Arrays.asList("Bem-vindo!"), post(service, "Ana", "quero o preço"));
        assertEquals(Arrays.asList("Bem-vindo!"), post(service, "Ana", "e o frete?"));
        // Bia's four-day-old entry is older than three days, so she is welcomed too.
        assertEquals(Arrays.asList("Bem-vindo!", "Bem-vindo!"), post(service, "Bia", "quero o preço"));
    }

    @Test
    public void regularExpressionMatchesWholeWords() {
        rule(TIPO_DE_REGRA_EXPRESSAO_REGULAR, "pre[cç]o", true, "Custa 10");
        NotificationService service = start();
        // The pattern must match a whole word, so "preçozinho" gets nothing while "preço" does.
        assertEquals(NONE, post(service, "Bia", "um preçozinho"));
        assertEquals(Arrays.asList("Custa 10"), post(service, "Ana", "quero o preço"));
    }

    @Test
    public void ruleOffTodayOrSwitchedOffIsSilentUntilSwitchedOn() {
        Rule rule = rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        // With every weekday off, the rule is silent whatever day the test runs on.
        days(rule, false);
        rule.save();
        NotificationService service = start();
        assertEquals(NONE, post(service, "Ana", "quero o preço"));
        days(rule, true);
        rule.setActive(false);
        rule.save();
        // The service is told of each on/off change through onUptade before the next post.
        NotificationService.onDataChanged.onUptade(rule);
        assertEquals(NONE, post(service, "Ana", "quero o preço"));
        rule.setActive(true);
        rule.save();
        NotificationService.onDataChanged.onUptade(rule);
        assertEquals(Arrays.asList("Custa 10"), post(service, "Ana", "quero o preço"));

        // A window that ends earlier than it starts runs past midnight: 23:00-22:00 holds the
        // morning and 11:00-10:00 the afternoon.
        boolean manha = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        rule.setHoraInicio(manha ? "23:00" : "11:00");
        rule.setHoraFinal(manha ? "22:00" : "10:00");
        rule.save();
        // Either window includes the current hour, so the rule still answers and the list grows to
        // two.
        assertEquals(Arrays.asList("Custa 10", "Custa 10"), post(service, "Ana", "e o preço?"));
    }

    @Test
    public void oneRandomAnswerRuleWithNoAnswersStaysSilent() {
        Rule rule = rule(TIPO_DE_REGRA_CONTEM, "preço", true);
        // One random answer is chosen from an empty answer list, and the expected result is no
        // reply.
        rule.setOrdemRespostas(Constants.ORDEM_RESPOSTA_UMA_ALEATORIA);
        rule.save();
        NotificationService service = start();
        assertEquals(NONE, post(service, "Ana", "quero o preço"));
    }

    @Test
    public void ruleDeletedInTheEditorLetsTheSameMessageReachTheOtherRules() {
        // Ana's own exact rule and an all-contacts rule share the text "oi"; while hers exists,
        // only her answer is sent.
        Rule own = contact(rule(TIPO_DE_REGRA_EXATO, "oi", false, "Oi, Ana"), "Ana", TIPO_RULE_CONTACT_PEOPLE);
        rule(TIPO_DE_REGRA_EXATO, "oi", true, "Oi!");
        NotificationService service = start();
        assertEquals(Arrays.asList("Oi, Ana"), post(service, "Ana", "oi"));
        // A second "oi" from Ana adds nothing while her rule exists.
        assertEquals(Arrays.asList("Oi, Ana"), post(service, "Ana", "oi"));
        // The editor opens on the stored rule, which is passed as the "rule" extra.
        AdicionarRegrasActivity editor = Robolectric.buildActivity(AdicionarRegrasActivity.class,
                new Intent(app, AdicionarRegrasActivity.class).putExtra("rule", own)).setup().get();
        EditorSteps.deleteFromMenu(editor);
        // After the deletion the same message reaches the all-contacts rule, which adds "Oi!".
        assertEquals(Arrays.asList("Oi, Ana", "Oi!"), post(service, "Ana", "oi"));
    }

    @Test
    public void ignoredContactAndSwitchedOffWhatsAppGetNoAnswer() {
        rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        new ContatosIgnorados("Ana").save();
        NotificationService service = start();
        assertEquals(NONE, post(service, "Ana", "quero o preço"));
        assertEquals(Arrays.asList("Custa 10"), post(service, "Bia", "quero o preço"));
        // The key is the WhatsApp package constant; once it is false, Bia's next message adds no
        // answer.
        prefs().edit().putBoolean(Constants.WHATSAPP_PACK_NAME, false).apply();
        assertEquals(Arrays.asList("Custa 10"), post(service, "Bia", "e o preço?"));
    }

    @Test
    public void expiredLicenceStopsWithEndOfTrialNotice() {
        rule(TIPO_DE_REGRA_CONTEM, "preço", true, "Custa 10");
        // The licence time is set one second in the past.
        prefs().edit().putLong(Constants.TIME_LICENSE, System.currentTimeMillis() - 1000).apply();
        NotificationService service = start();
        assertEquals(NONE, post(service, "Ana", "quero o preço"));
        // Because the default here is true, this passes only if the service wrote false.
        assertFalse(prefs().getBoolean("run", true));
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        // The end-of-trial notice is notification id 2.
        assertEquals("Seu período de testes terminou", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void dialogFlowRuleAnswersWithAgentsFullSpeech() throws Exception {
        Rule rule = rule(TIPO_DE_REGRA_I_A_ARBOT, "", true);
        rule.setTokenDialogFlow("token-agente");
        rule.save();
        NotificationService service = start();
        service.onNotificationPosted(sbn("Ana", "quero o preço"));
        // The DialogFlow answer comes back off the main looper. The loop waits up to 20 s of real
        // time, sleeping 20 ms and advancing the looper 500 ms each round until a reply shows up.
        long end = System.nanoTime() + 20_000_000_000L;
        while (replies().isEmpty() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(Arrays.asList("Você disse: quero o preço"), replies());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private NotificationService start() {
        // The service is only created, not bound; tests call onNotificationPosted on it directly.
        return Robolectric.buildService(NotificationService.class).create().get();
    }

    /** Stored as the rule editor stores it: any day, any time, fixed delay, answers in order. */
    private static Rule rule(int tipo, String texto, boolean allContacts, String... respostas) {
        Rule rule = new Rule();
        rule.setName(texto);
        // The same text serves as both the rule's name and its match text.
        rule.setRule(texto);
        rule.setTokenDialogFlow("");
        rule.setTipoRegra(tipo);
        rule.setTipoResposta(Constants.TIPO_RESPOSTA_QUALQUER_LUGAR);
        rule.setOrdemRespostas(Constants.ORDEM_RESPOSTA_TODAS_ORDEM);
        // Start and end hour "-1" are the any-time setting.
        rule.setHoraInicio("-1");
        rule.setHoraFinal("-1");
        rule.setAtrasoMinimo(DELAY);
        rule.setAtrasoMaximo(DELAY);
        rule.setActive(true);
        rule.setAllContact(allContacts);
        days(rule, true);
        rule.setDate(new Date());
        // The rule is saved first so each Respostas row can reference it.
        rule.save();
        for (String texto1 : respostas) {
            Respostas resposta = new Respostas();
            resposta.setResposta(texto1);
            resposta.setRule(rule);
            resposta.save();
        }
        return rule;
    }

    private static void days(Rule rule, boolean on) {
        rule.setDomingo(on);
        rule.setSegunda(on);
        rule.setTerca(on);
        rule.setQuarta(on);
        rule.setQuinta(on);
        rule.setSexta(on);
        rule.setSabado(on);
    }

    private static Rule contact(Rule rule, String nome, int type) {
        RuleContacts contact = new RuleContacts(nome, null, rule);
        contact.setType(type);
        contact.save();
        return rule;
    }

    private StatusBarNotification sbn(String title, String text) {
        // The "chat" extra carries the title, so a test can tell which conversation a reply was
        // sent to.
        PendingIntent reply = PendingIntent.getBroadcast(app, ++ids,
                new Intent("whatsapp.REPLY").putExtra("chat", title), 0);
        // The action has no icon; only its RemoteInput under KEY matters to the replies read back.
        Notification.Action action = new Notification.Action.Builder(null, "Responder", reply)
                .addRemoteInput(new RemoteInput.Builder(KEY).build()).build();
        Notification notification = new Notification.Builder(app, "mensagens")
                .setContentTitle(title).setContentText(text).addAction(action).build();
        // Posted with Constants.WHATSAPP_PACK_NAME as package, the counter as id and a score of 0.
        return new StatusBarNotification(Constants.WHATSAPP_PACK_NAME, Constants.WHATSAPP_PACK_NAME, ids, null,
                0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    /** Posts a notification, lets the rule's delay pass and returns all answers sent so far. */
    private List<String> post(NotificationService service, String title, String text) {
        service.onNotificationPosted(sbn(title, text));
        // Exactly DELAY seconds, the wait of every rule built by rule().
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(DELAY));
        return replies();
    }

    private List<String> replies() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            // Broadcasts without RemoteInput results are skipped.
            if (results != null) {
                sent.add(results.getCharSequence(KEY).toString());
            }
        }
        return sent;
    }
}
