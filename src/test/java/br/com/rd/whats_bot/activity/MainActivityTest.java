/*
 * Tests of MainActivity's rule list, auto-reply switch, trial timing and navigation. setUp resets
 * the static updateList flag and signs in a fresh anonymous user. The tests store rules and
 * preferences before starting the activity. They check the seven-day trial stamps written on first
 * open, row text and status colours, the switch starting and stopping NotificationService, the
 * screens reached from rows, the button and the menu, a run blocked after the trial ends, the
 * reload on resume, and rules with a bad DialogFlow token. Started activities are checked with
 * IntroLoginTest.next.
 */
package br.com.rd.whats_bot.activity;

import static br.com.rd.whats_bot.activity.IntroLoginTest.next;
import static br.com.rd.whats_bot.activity.IntroLoginTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.service.NotificationService;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules list, the auto-reply switch, the trial and the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // updateList is static and outlives each test, so it is cleared to stop an earlier test
        // from forcing a reload.
        MainActivity.updateList = false;
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
    }

    @Test
    public void signedInUserTogglesRulesRunsServiceAndReachesScreens() {
        // An active rule of type 2 with two answers, shown in its row joined by " ou ". It is
        // saved again after setOrdemRespostas.
        Rule rule = rule("Saudação", 2, true, null);
        rule.setOrdemRespostas(1);
        rule.save();
        new Respostas("Olá!", rule).save();
        new Respostas("Bom dia!", rule).save();
        rule("Preço", 0, false, null);
        long before = System.currentTimeMillis();
        MainActivity main = start().get();
        // With neither "num_n_informado" nor "num_salvo" set, the first screen MainActivity starts
        // is ColetarTelefoneActivity.
        next(main, ColetarTelefoneActivity.class);
        long license = prefs.getLong("time_license", 0);
        assertTrue(prefs.getLong("time_first_open", 0) >= before);
        // 604 800 000 ms = 7 × 24 × 3 600 × 1 000, so the licence runs out seven days after the
        // first open.
        assertEquals(prefs.getLong("time_first_open", 0) + 604800000L, license);

        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Respostas: Olá! ou Bom dia!", ((TextView) row.findViewById(R.id.resposta)).getText().toString());
        // Each click flips and saves the rule's active flag. The status strip turns gray when the
        // rule is inactive and green when it is active.
        row.findViewById(R.id.active).performClick();
        assertFalse(reload(rule).isActive());
        assertEquals(color(R.color.active_rule_color_gray), statusColor(row));
        row.findViewById(R.id.active).performClick();
        assertTrue(reload(rule).isActive());
        assertEquals(color(R.color.active_rule_color_green), statusColor(row));

        View run = main.findViewById(R.id.switch_run);
        run.performClick();
        assertTrue(prefs.getBoolean("run", false));
        // Turning the switch on starts NotificationService with no action. Turning it off sends
        // "STOPFOREGROUND_ACTION".
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertNull(started.getAction());
        run.performClick();
        assertFalse(prefs.getBoolean("run", false));
        assertEquals("STOPFOREGROUND_ACTION", shadowOf(app).getNextStartedService().getAction());
        // the listener is not enabled yet: its settings were opened when the service started
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());

        row.findViewById(R.id.relativeLayout).performClick();
        Intent edit = next(main, AdicionarRegrasActivity.class);
        // The edit intent carries the clicked rule under "rule", and it is matched to the stored
        // rule by id.
        assertEquals(rule.getId(), ((Rule) edit.getSerializableExtra("rule")).getId());
        main.findViewById(R.id.fab_adicionar_regra).performClick();
        Intent add = next(main, AdicionarRegrasActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_configuracoes);
        next(main, ConfiguracoesActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_registro_atividades);
        next(main, ListaRegistroAtividadesActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_comprar_licenca);
        assertEquals("buy", next(main, FimPeriodoTestesActivity.class).getAction());
        shadowOf(main).clickMenuItem(R.id.menu_chat_dialogflow);
        // With no type-1 rule stored, the chat menu only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.main_crie_regra_dialogflow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        AdicionarRegrasActivity editor = Robolectric.buildActivity(AdicionarRegrasActivity.class, add).setup().get();
        shadowOf(editor).clickMenuItem(R.id.help);
        Intent help = next(editor, HelpActivity.class);
        assertEquals("help_add", help.getAction());
        assertEquals(app.getString(R.string.help_title),
                Robolectric.buildActivity(HelpActivity.class, help).setup().get().getTitle());
    }

    @Test
    public void trialEndSendsToPurchaseAndALaterStartKeepsTheTrial() {
        // The first open is seven days and one second ago, so the trial is already over.
        long first = System.currentTimeMillis() - 604800000L - 1000;
        prefs.edit().putLong("time_first_open", first).putLong("time_license", first + 604800000L)
                .putBoolean("num_n_informado", true).apply();
        MainActivity main = start().get();
        // A later launch leaves both stored times unchanged instead of starting a new trial.
        assertEquals(first, prefs.getLong("time_first_open", 0));
        assertEquals(first + 604800000L, prefs.getLong("time_license", 0));
        assertNull(shadowOf(main).getNextStartedActivity());

        SwitchCompat run = main.findViewById(R.id.switch_run);
        // After the trial the switch opens the purchase screen instead of running. It is left
        // unchecked, "run" stays false and no service is started.
        run.performClick();
        next(main, FimPeriodoTestesActivity.class);
        assertFalse(run.isChecked());
        assertFalse(prefs.getBoolean("run", false));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void resumeReloadsChangedRulesAndFollowsRunWithoutStartingService() {
        // "run" stored as true makes the switch start out checked.
        prefs.edit().putBoolean("run", true).putBoolean("num_salvo", true).apply();
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        SwitchCompat run = main.findViewById(R.id.switch_run);
        assertTrue(run.isChecked());

        // the editor saved a rule; the service cleared "run" at the trial's end
        rule("Nova", 2, true, null);
        MainActivity.updateList = true;
        prefs.edit().putBoolean("run", false).apply();
        // Resuming with updateList set reloads the list from the database and clears the flag. The
        // switch follows the stored "run" value without starting the service.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.label_empty_list).getVisibility());
        assertFalse(MainActivity.updateList);
        assertFalse(run.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dialogFlowRuleWithBadTokenIsShownInvalidAndNotToggledAndOpensChat() {
        // The token "curto" fails validation: the row shows red, the toggle is refused with a
        // toast and the stored rule stays active.
        Rule bad = rule("IA", 1, true, "curto");
        prefs.edit().putBoolean("num_salvo", true).apply();
        MainActivity main = start().get();
        View row = ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(color(R.color.active_rule_color_red), statusColor(row));
        row.findViewById(R.id.active).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("O token do DialogFlow"));
        assertTrue(reload(bad).isActive());

        shadowOf(main).clickMenuItem(R.id.menu_chat_dialogflow);
        // The chat menu still opens ActivityChat and passes the rule's token, invalid or not.
        assertEquals("curto", next(main, ActivityChat.class).getStringExtra("token"));
    }

    /**
     * setup creates, starts, resumes and shows the activity. Idling the looper runs posted work
     * such as loading the list.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Saves a rule that matches "oi", with the given type, active flag and a token that may be
     * null.
     */
    private static Rule rule(String name, int tipo, boolean active, String token) {
        Rule rule = new Rule();
        rule.setName(name);
        rule.setRule("oi");
        rule.setTipoRegra(tipo);
        rule.setActive(active);
        rule.setTokenDialogFlow(token);
        rule.save();
        return rule;
    }

    private int color(int res) {
        return ContextCompat.getColor(app, res);
    }

    private static int statusColor(View row) {
        // The status strip's background is read as a ColorDrawable to compare its colour.
        return ((ColorDrawable) row.findViewById(R.id.status_regra).getBackground()).getColor();
    }
}
