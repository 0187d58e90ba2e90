/*
 * Screen that sells a one-year subscription through the Play Billing library; with intent action
 * "buy" the end-of-trial label is hidden. On creation it connects the billing client and, once
 * setup succeeds, queries the details of one subscription SKU into list. The purchase button
 * starts the billing flow when details are loaded; otherwise it sets buy and shows a progress
 * dialog, and the details callback starts the flow itself. Purchase results arrive in
 * onPurchasesUpdated, which records licence times in preferences and closes the screen.
 */
package br.com.rd.whats_bot.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.rd.whats_bot.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class FimPeriodoTestesActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;
    /**
     * Filled by the SKU details query; only its first entry is ever offered for purchase.
     */
    private List<SkuDetails> list = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * True while a tap is waiting for SKU details; the details callback reads it and clears it
     * once it has launched the flow.
     */
    private boolean buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fim_periodo_testes);
        if (getIntent().getAction() != null && getIntent().getAction().equals("buy")) {
            findViewById(R.id.label_fim_periodo_testes).setVisibility(View.GONE);
        }
        // Registering this activity as listener routes every purchase result to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(FimPeriodoTestesActivity.this).setListener(this).build();
        findViewById(R.id.comprar_licenca_1_ano).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.isEmpty()) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(list.get(0))
                            .build();
                    mBillingClient.launchBillingFlow(FimPeriodoTestesActivity.this, flowParams);
                } else {
                    // details not loaded yet: the purchase starts once they arrive
                    buy = true;
                    progressDialog = ProgressDialog.show(FimPeriodoTestesActivity.this, getString(R.string.conectando_google_play),
                            getString(R.string.aguarde_um_instante), true, true);
                }
            }
        });
        // The details query is issued only after a successful setup; on any other response code
        // list stays empty and taps keep waiting on the dialog.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.v(getClass().getName(), "Sucesso");
                    List<String> skuList = new ArrayList<>();
                    skuList.add("assinatura_um_ano");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            list.addAll(skuDetailsList);
                            if (buy) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // When the query returns no details the dialog still closes, but
                                // no flow starts and buy stays set.
                                if (list.size() > 0) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(list.get(0))
                                            .build();
                                    mBillingClient.launchBillingFlow(FimPeriodoTestesActivity.this, flowParams);
                                    buy = false;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v(getClass().getName(), "Disconnect");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Purchases can be null even with an OK code, so both are checked before each purchase is
        // handled.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // cancelled by the user: nothing to report
        } else {
            // The response code and a closing parenthesis are appended to the localized message.
            Toast.makeText(FimPeriodoTestesActivity.this, getString(R.string.algo_saiu_mal) + responseCode + ")", Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Both times come from the purchase time; "time_license" adds 365 days, so a purchase at
        // time t stores t + 31,536,000,000 ms (86,400,000 × 365).
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putLong("time_first_open", purchase.getPurchaseTime()).apply();
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putLong("time_license", purchase.getPurchaseTime() + (DateUtils.DAY_IN_MILLIS * 365)).apply();
        Toast.makeText(getApplicationContext(), R.string.licenca_adquirida_com_suceso, Toast.LENGTH_SHORT).show();
        // Finishing here closes the screen after each handled purchase.
        finish();
    }
}
