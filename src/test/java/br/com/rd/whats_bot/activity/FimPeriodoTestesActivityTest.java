/*
 * Robolectric tests of the purchase screen opened when the trial ends. The first test stores a
 * licence time that has already passed, then clicks the buy button before and after the activity
 * starts. It then feeds cancel, error and success results straight into onPurchasesUpdated and
 * checks the stored licence time, the toasts and that the screen finishes. The second test opens
 * the same screen from MainActivity's menu and checks that the trial notice is hidden.
 */
package br.com.rd.whats_bot.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.utils.UtilDate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FimPeriodoTestesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonLeavesLicenceUnpaidAndAReportedPurchaseAddsAYear() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Application.MODE_PRIVATE);
        // One second in the past, so UtilDate.licencaExpirada reports the licence as expired from
        // the start.
        long expirou = System.currentTimeMillis() - 1000;
        prefs.edit().putLong("time_license", expirou).apply();

        // opened by the trial's end (no action): the notice shows
        Intent fim = new Intent(app, FimPeriodoTestesActivity.class);
        ActivityController<FimPeriodoTestesActivity> tela = Robolectric.buildActivity(FimPeriodoTestesActivity.class, fim).create();
        FimPeriodoTestesActivity a = tela.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.label_fim_periodo_testes).getVisibility());
        Button comprar = a.findViewById(R.id.comprar_licenca_1_ano);
        assertEquals(app.getString(R.string.layout_comprar_licenca), comprar.getText().toString());
        // clicked before the offer is loaded: waits, then starts the flow, which completes nothing
        comprar.performClick();
        // A click made before the activity is started only shows a waiting dialog, and the dialog
        // closes once the activity is started, resumed and made visible.
        Dialog espera = ShadowDialog.getLatestDialog();
        assertTrue(espera.isShowing());
        tela.start().resume().visible();
        assertFalse(espera.isShowing());
        comprar.performClick();
        // Running the queued main-looper work lets any billing callbacks finish. The stored time
        // must still equal expirou, so starting the flow alone grants no licence.
        shadowOf(getMainLooper()).idle();
        assertEquals(expirou, prefs.getLong("time_license", 0));
        assertTrue(UtilDate.licencaExpirada(app));

        // a cancel says nothing, an error is reported with its code, neither pays
        a.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The code is passed bare, and the toast is the error text followed by that code and a
        // closing parenthesis, giving "...7)".
        a.onPurchasesUpdated(7, null);
        assertEquals(app.getString(R.string.algo_saiu_mal) + "7)", ShadowToast.getTextOfLatestToast());
        assertEquals(expirou, prefs.getLong("time_license", 0));

        long compra = System.currentTimeMillis();
        // The purchase JSON holds only purchaseTime. The licence becomes that time plus 365 days:
        // compra + 365 × 86 400 000 ms = compra + 31 536 000 000 ms.
        a.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"purchaseTime\":" + compra + "}", "sig")));
        assertEquals(compra + 365 * DateUtils.DAY_IN_MILLIS, prefs.getLong("time_license", 0));
        assertFalse(UtilDate.licencaExpirada(app));
        assertEquals(app.getString(R.string.licenca_adquirida_com_suceso), ShadowToast.getTextOfLatestToast());
        // A successful purchase also finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void openedFromTheMainMenuToBuyHidesTheTrialNotice() {
        // With this flag set, MainActivity starts nothing of its own on launch (as
        // MainActivityTest checks), so the next started activity is the one the menu opens.
        app.getSharedPreferences(app.getPackageName(), Application.MODE_PRIVATE).edit()
                .putBoolean("num_n_informado", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_comprar_licenca);
        // The menu's intent carries the "buy" action, unlike the action-less intent in the first
        // test, and with it the notice is GONE.
        Intent comprar = shadowOf(main).getNextStartedActivity();
        FimPeriodoTestesActivity a = Robolectric.buildActivity(FimPeriodoTestesActivity.class, comprar).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.label_fim_periodo_testes).getVisibility());
    }
}
