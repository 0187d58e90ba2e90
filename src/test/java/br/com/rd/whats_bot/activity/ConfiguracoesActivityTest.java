/*
 * Tests the settings screen under Robolectric: values typed on it are written when it closes. They
 * are then read back by the screen's next opening, by the rule editor, and by a running
 * NotificationService. abrir builds the screen and idles the looper; the tests close it with
 * pause, stop and destroy before reading anything back. The service tests save a rule through the
 * editor, set "run", and create the service. They then post hand-built notifications, idle seven
 * seconds of looper time, and count rows in ContatosRespondidos per contact.
 */
package br.com.rd.whats_bot.activity;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.bd.ContatosRespondidos_Table;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.service.NotificationService;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // onDataChanged is a static field, so it is shared by every test; it is fired before each
        // one.
        NotificationService.onDataChanged.onDataChanged();
        prefs = app.getSharedPreferences(app.getPackageName(), Application.MODE_PRIVATE);
    }

    @Test
    public void settingsWrittenOnTheScreenAreReadBackOnItsNextOpening() {
        ActivityController<ConfiguracoesActivity> tela = abrir();
        ConfiguracoesActivity a = tela.get();
        // Defaults: the original WhatsApp box is checked, and the wait field stays disabled until
        // the rule lock is checked.
        assertTrue(check(a, R.id.checkBox_whatsapp_original).isChecked());
        assertFalse(a.findViewById(R.id.tempo_espera).isEnabled());
        // This click unchecks business, so it starts checked. GB WhatsApp is found checked later
        // without being clicked, so it also starts checked.
        check(a, R.id.checkBox_whatsapp_bussines).performClick();
        check(a, R.id.bloqueio_regra).performClick();
        assertTrue(a.findViewById(R.id.tempo_espera).isEnabled());
        texto(a, R.id.tempo_espera).setText("30");
        check(a, R.id.checkBox_notificacoes).performClick();
        // Read back as "Ana; DAvila; ": the blank entry is dropped, the apostrophe and the accent
        // are removed, and each name is followed by "; ".
        texto(a, R.id.contatos_ignorados).setText("Ana; ;D'Ávila");
        // Closing the screen is what stores the values read back on the next opening.
        tela.pause().stop().destroy();

        tela = abrir();
        a = tela.get();
        assertTrue(check(a, R.id.checkBox_whatsapp_original).isChecked());
        assertFalse(check(a, R.id.checkBox_whatsapp_bussines).isChecked());
        assertTrue(check(a, R.id.checkBox_gb_whatsapp).isChecked());
        assertTrue(check(a, R.id.bloqueio_regra).isChecked());
        assertTrue(a.findViewById(R.id.tempo_espera).isEnabled());
        assertEquals("30", texto(a, R.id.tempo_espera).getText().toString());
        assertTrue(check(a, R.id.checkBox_notificacoes).isChecked());
        assertEquals("Ana; DAvila; ", texto(a, R.id.contatos_ignorados).getText().toString());

        // switched off again and the wait emptied: the screen falls back to its defaults
        check(a, R.id.bloqueio_regra).performClick();
        check(a, R.id.checkBox_notificacoes).performClick();
        // An empty wait is read back as "0", and with the lock unchecked the field is disabled
        // again.
        texto(a, R.id.tempo_espera).setText("");
        tela.pause().stop().destroy();
        a = abrir().get();
        assertFalse(check(a, R.id.bloqueio_regra).isChecked());
        assertFalse(a.findViewById(R.id.tempo_espera).isEnabled());
        assertEquals("0", texto(a, R.id.tempo_espera).getText().toString());
        assertFalse(check(a, R.id.checkBox_notificacoes).isChecked());
    }

    @Test
    public void defaultDelaysAreUsedByANewRuleAndMinimumAboveMaximumIsRefused() {
        ActivityController<ConfiguracoesActivity> tela = abrir();
        // The delays start at 3 and 6.
        assertEquals("3", texto(tela.get(), R.id.tempo_minimo).getText().toString());
        assertEquals("6", texto(tela.get(), R.id.tempo_maximo).getText().toString());
        texto(tela.get(), R.id.tempo_minimo).setText("2");
        texto(tela.get(), R.id.tempo_maximo).setText("4");
        tela.pause().stop().destroy();

        // The editor's delay fields are left empty, so the rule takes the screen's 2 and 4.
        Rule rule = novaRegraPeloEditor();
        assertEquals(2, rule.getAtrasoMinimo());
        assertEquals(4, rule.getAtrasoMaximo());

        tela = abrir();
        texto(tela.get(), R.id.tempo_minimo).setText("9");
        // Minimum 9 over maximum 5 is refused when the screen closes: a toast is shown and the
        // next opening still holds 2 and 4.
        texto(tela.get(), R.id.tempo_maximo).setText("5");
        tela.pause().stop().destroy();
        assertEquals(app.getString(R.string.config_tempo_atraso_minimo_maior_maximo), ShadowToast.getTextOfLatestToast());
        tela = abrir();
        assertEquals("2", texto(tela.get(), R.id.tempo_minimo).getText().toString());
        assertEquals("4", texto(tela.get(), R.id.tempo_maximo).getText().toString());
    }

    @Test
    public void ignoredContactsReachTheRunningService() {
        NotificationService service = servicoComRegra();
        ActivityController<ConfiguracoesActivity> tela = abrir();
        texto(tela.get(), R.id.contatos_ignorados).setText("Ana");
        tela.pause().stop().destroy();

        // Ana is on the ignored list and gets no answer, while Bia is answered once.
        service.onNotificationPosted(mensagem("com.whatsapp", "Ana", "oi"));
        service.onNotificationPosted(mensagem("com.whatsapp", "Bia", "oi"));
        // The rule takes the default delays 3 to 6, and 7 seconds of looper time lets the delayed
        // answers run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, respondidos("Ana"));
        assertEquals(1, respondidos("Bia"));

        // the list emptied on the screen lets Ana through again
        tela = abrir();
        texto(tela.get(), R.id.contatos_ignorados).setText("");
        tela.pause().stop().destroy();
        // With the list emptied, the same message from Ana is now answered.
        service.onNotificationPosted(mensagem("com.whatsapp", "Ana", "oi"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, respondidos("Ana"));
    }

    @Test
    public void aSwitchedOffWhatsAppVariantGetsNoAnswer() {
        NotificationService service = servicoComRegra();
        ConfiguracoesActivity a = abrir().get();
        // Unchecking the original app stops answers for "com.whatsapp". The business package
        // "com.whatsapp.w4b" is still answered.
        check(a, R.id.checkBox_whatsapp_original).performClick();

        service.onNotificationPosted(mensagem("com.whatsapp", "Ana", "oi"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, respondidos("Ana"));
        service.onNotificationPosted(mensagem("com.whatsapp.w4b", "Ana", "oi"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, respondidos("Ana"));
    }

    private ActivityController<ConfiguracoesActivity> abrir() {
        ActivityController<ConfiguracoesActivity> c = Robolectric.buildActivity(ConfiguracoesActivity.class,
                new Intent(app, ConfiguracoesActivity.class)).setup();
        // Runs the work the screen posted while starting, so the fields hold their loaded values
        // before the test reads them.
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private static CheckBox check(ConfiguracoesActivity a, int id) {
        return a.findViewById(id);
    }

    private static EditText texto(ConfiguracoesActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * A rule for every contact and group answering "oi", made on the rule editor with empty
     * delay fields (the screen's default delays apply).
     */
    private Rule novaRegraPeloEditor() {
        AdicionarRegrasActivity a = Robolectric.buildActivity(AdicionarRegrasActivity.class,
                new Intent(app, AdicionarRegrasActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.regra_nome)).setText("Todos");
        ((EditText) a.findViewById(R.id.regra_mensagem_recebida)).setText("oi");
        // Checks both "all contacts" and "all groups", so the rule needs no picked contacts.
        a.findViewById(R.id.all_contacts).performClick();
        a.findViewById(R.id.all_groups).performClick();
        // Adds one answer row, which is the only regra_resposta view the next findViewById can
        // find.
        a.findViewById(R.id.add_resposta).performClick();
        ((EditText) a.findViewById(R.id.regra_resposta)).setText("Olá!");
        a.findViewById(R.id.bt_salvar).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Takes the first stored rule, the one just saved when the table held no rule before.
        return SQLite.select().from(Rule.class).queryList().get(0);
    }

    private NotificationService servicoComRegra() {
        novaRegraPeloEditor();
        // Set before the service is created, so the service starts with "run" true.
        prefs.edit().putBoolean("run", true).apply();
        return Robolectric.buildService(NotificationService.class).create().get();
    }

    private StatusBarNotification mensagem(String pacote, String titulo, String texto) {
        // The reply action carries a RemoteInput keyed "texto", the shape a messaging app's reply
        // action has.
        PendingIntent resposta = PendingIntent.getBroadcast(app, 0, new Intent("responder"), 0);
        Notification.Action action = new Notification.Action.Builder(null, "Responder", resposta)
                .addRemoteInput(new RemoteInput.Builder("texto").build()).build();
        Notification n = new Notification.Builder(app, "c").addAction(action).build();
        n.extras.putString(Notification.EXTRA_TITLE, titulo);
        n.extras.putString(Notification.EXTRA_TEXT, texto);
        // The package is passed as both package name and op package, the title as the tag, and the
        // notification id is 1.
        return new StatusBarNotification(pacote, pacote, 1, titulo, 0, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis());
    }

    /**
     * Counts the answered-contact rows stored for the given contact name.
     */
    private static long respondidos(String contato) {
        return SQLite.select().from(ContatosRespondidos.class)
                .where(ContatosRespondidos_Table.contato.eq(contato)).queryList().size();
    }
}
