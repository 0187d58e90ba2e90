/*
 * Main screen: on create it records the trial start once, binds the rule list to the database,
 * wires the add button and the run switch, and may offer the phone-number screen. The list object
 * is shared with the adapter, so carregarRegras refills it in place and the adapter shows the new
 * rows after notifyDataSetChanged. The "run" preference drives the switch: the switch listener
 * writes it and starts or stops NotificationService, and onResume copies it back onto the switch.
 * The static updateList flag lets other screens ask for a reload on the next resume.
 */
package br.com.rd.whats_bot.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.adapter.AdapterMain;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.Rule_Table;
import br.com.rd.whats_bot.service.NotificationService;
import br.com.rd.whats_bot.utils.Constants;
import br.com.rd.whats_bot.utils.UtilDate;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored rules, starts and stops the auto-reply service and leads to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by the rule editor after a save or delete; onResume then reloads the list.
     */
    public static boolean updateList;

    private SharedPreferences prefs;
    private List<Rule> list = new ArrayList<>();
    private AdapterMain adapter;
    private RecyclerView recyclerView;
    private TextView labelEmptyList;
    private SwitchCompat switchRun;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before iniciarPeriodoTestes and initViews, which both read these preferences.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        iniciarPeriodoTestes();
        initViews();
        // Runs after initViews because it sets the empty label's visibility and fills the list the
        // adapter already holds.
        carregarRegras();
        setClickViews();
        // Offered once per start (not again after a rotation) until the number is saved or declined.
        if (savedInstanceState == null && !prefs.getBoolean(Constants.NUMERO_SALVO, false)
                && !prefs.getBoolean(Constants.NUMERO_N_INFORMADO, false)) {
            startActivity(new Intent(getApplicationContext(), ColetarTelefoneActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one save or delete causes one reload; while it
        // is false the list stays as last loaded.
        if (updateList) {
            updateList = false;
            carregarRegras();
            adapter.notifyDataSetChanged();
        }
        // The service clears "run" itself when the trial ends.
        switchRun.setChecked(prefs.getBoolean("run", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_configuracoes:
                startActivity(new Intent(getApplicationContext(), ConfiguracoesActivity.class));
                break;
            case R.id.menu_registro_atividades:
                startActivity(new Intent(getApplicationContext(), ListaRegistroAtividadesActivity.class));
                break;
            case R.id.menu_comprar_licenca:
                Intent comprar = new Intent(getApplicationContext(), FimPeriodoTestesActivity.class);
                comprar.setAction("buy");
                startActivity(comprar);
                break;
            case R.id.menu_chat_dialogflow:
                // Only rules of the Dialogflow type qualify; when several exist, the first one the
                // query returns supplies the token for the chat.
                List<Rule> dialogFlow = SQLite.select().from(Rule.class).where(Rule_Table.tipoRegra.eq(Constants.TIPO_DE_REGRA_I_A_ARBOT)).queryList();
                if (dialogFlow.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.main_crie_regra_dialogflow, Toast.LENGTH_SHORT).show();
                } else {
                    Intent chat = new Intent(getApplicationContext(), ActivityChat.class);
                    chat.putExtra("token", dialogFlow.get(0).getTokenDialogFlow());
                    startActivity(chat);
                }
                break;
        }
        // Every item, handled or not, still reaches the superclass, and its result is what is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The trial starts on the first open and is never moved by later ones.
     */
    private void iniciarPeriodoTestes() {
        // Presence of the key, not its value, decides: once TIME_INIT exists neither key is
        // rewritten. Example: a first open at time T stores T and T + TEMPO_7_DIAS as the licence
        // end.
        if (!prefs.contains(Constants.TIME_INIT)) {
            long agora = System.currentTimeMillis();
            prefs.edit().putLong(Constants.TIME_INIT, agora)
                    .putLong(Constants.TIME_LICENSE, agora + Constants.TEMPO_7_DIAS).apply();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        labelEmptyList = findViewById(R.id.label_empty_list);
        switchRun = findViewById(R.id.switch_run);
        fab = findViewById(R.id.fab_adicionar_regra);
        // The adapter holds this same list object, which is why carregarRegras clears and refills
        // it instead of assigning a new one.
        adapter = new AdapterMain(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Set before setClickViews attaches the listener, so this first call starts or stops
        // nothing.
        switchRun.setChecked(prefs.getBoolean("run", false));
    }

    private void carregarRegras() {
        // Every rule is read afresh; with no rows the empty-list label becomes visible, otherwise
        // it is removed from the layout.
        list.clear();
        list.addAll(SQLite.select().from(Rule.class).queryList());
        labelEmptyList.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setClickViews() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AdicionarRegrasActivity.class));
            }
        });
        switchRun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change from the stored state acts, so setting the switch to match
                // "run" (on resume, or back off below) starts or stops nothing.
                if (isChecked == prefs.getBoolean("run", false)) {
                    return;
                }
                if (isChecked) {
                    // An expired licence undoes the check; since "run" is still false, the
                    // setChecked(false) call returns at the guard above, and the user is sent to
                    // the end-of-trial screen instead.
                    if (UtilDate.licencaExpirada(MainActivity.this)) {
                        buttonView.setChecked(false);
                        startActivity(new Intent(getApplicationContext(), FimPeriodoTestesActivity.class));
                        return;
                    }
                    // "run" is saved before the service starts, so any later listener call already
                    // compares against the new state.
                    prefs.edit().putBoolean("run", true).apply();
                    startService(new Intent(MainActivity.this, NotificationService.class));
                    // The service is started either way; if this package is not among the enabled
                    // notification listeners, the user is sent to the system settings page to
                    // grant that access.
                    if (!NotificationManagerCompat.getEnabledListenerPackages(MainActivity.this).contains(getPackageName())) {
                        Toast.makeText(getApplicationContext(), R.string.main_permitir_notificacoes, Toast.LENGTH_LONG).show();
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                } else {
                    prefs.edit().putBoolean("run", false).apply();
                    Intent parar = new Intent(MainActivity.this, NotificationService.class);
                    // Stopping is requested by sending the service an intent that carries
                    // STOPFOREGROUND_ACTION, not by calling stopService.
                    parar.setAction(Constants.STOPFOREGROUND_ACTION);
                    startService(parar);
                }
            }
        });
    }
}
