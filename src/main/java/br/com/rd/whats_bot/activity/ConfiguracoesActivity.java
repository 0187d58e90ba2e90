/*
 * Settings screen that fills its views from stored preferences and the ignored-contacts table on
 * creation, writes each checkbox change to preferences at once, and saves the text fields only
 * when the activity is destroyed. Every value goes to the SharedPreferences file named after the
 * package. Ignored contacts are kept in a DBFlow table that is emptied and rebuilt from the
 * semicolon-separated text on each destroy, after which NotificationService is told through its
 * static onDataChanged callback. initData runs before setClick, so loading stored values into the
 * checkboxes does not trigger listeners that would write them straight back.
 */
package br.com.rd.whats_bot.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosIgnorados;
import br.com.rd.whats_bot.service.NotificationService;
import br.com.rd.whats_bot.utils.Constants;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfiguracoesActivity extends AppCompatActivity {

    /**
     * Rows read from the ignored-contacts table in initData; they are used only to build the text
     * shown in the field.
     */
    List<ContatosIgnorados> cont;
    private SharedPreferences sharedPreferences;

    @BindView(R.id.checkBox_whatsapp_original)
    CheckBox whatsOriginal;

    @BindView(R.id.checkBox_whatsapp_bussines)
    CheckBox whatsBussines;

    @BindView(R.id.checkBox_gb_whatsapp)
    CheckBox gbWhatsapp;

    @BindView(R.id.contatos_ignorados)
    TextInputEditText contatosIgnorados;

    @BindView(R.id.tempo_espera)
    TextInputEditText tempoEspera;

    @BindView(R.id.checkBox_notificacoes)
    CheckBox notificacoes;

    @BindView(R.id.bloqueio_regra)
    CheckBox regraBloqueio;

    @BindView(R.id.tempo_minimo)
    TextInputEditText tempoMinimo;

    @BindView(R.id.tempo_maximo)
    TextInputEditText tempoMaximo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        ButterKnife.bind(this);
        // This is the same file that the listeners and onDestroy reopen by name, so every read and
        // write in this class shares one preference store.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        initData();
        setClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        // salvar os contatos ignorados
        SQLite.delete().from(ContatosIgnorados.class).execute();
        // Splits on ";" only; "Ana; Bruno; " gives "Ana", " Bruno" and " ", which the loop trims
        // to two saved names and one skipped blank.
        List<String> enviar = new ArrayList<>(Arrays.asList(contatosIgnorados.getText().toString().split(";")));
        for (int i = 0; i < enviar.size(); i++) {
            if (!enviar.get(i).trim().isEmpty()) {
                // Single quotes are stripped from each trimmed name before saving; this local
                // shadows the text-field field of the same name inside the loop.
                ContatosIgnorados contatosIgnorados = new ContatosIgnorados(enviar.get(i).trim().replaceAll("'", ""));
                contatosIgnorados.save();
            }
        }
        // after the loop, so an emptied list reaches the service too
        NotificationService.onDataChanged.onDataChanged();
        // fim salvar os contatos ignorados

        // salvar tepoAtraso
        salvarAtrasos(editor);
        // fim salvar tempoAtraso

        // salvar tempoEspera
        if (!tempoEspera.getText().toString().isEmpty()) {
            // An empty field removes the key instead of storing a value, so initData falls back to
            // showing 0.
            editor.putInt("bloqueioRepeticao", Integer.parseInt(tempoEspera.getText().toString())).apply();
        } else {
            editor.remove("bloqueioRepeticao").apply();
        }
    }

    /**
     * Empty fields fall back to 3 and 6, the same defaults initData shows. If the minimum exceeds
     * the maximum, neither value is written and the earlier pair stays stored; for example a
     * minimum of "8" with an empty maximum compares 8 against 6 and only shows the toast.
     */
    private void salvarAtrasos(SharedPreferences.Editor editor) {
        int minimo = Integer.parseInt(tempoMinimo.getText().toString().isEmpty() ? "3" : tempoMinimo.getText().toString());
        int maximo = Integer.parseInt(tempoMaximo.getText().toString().isEmpty() ? "6" : tempoMaximo.getText().toString());
        if (minimo <= maximo) {
            editor.putInt(Constants.DEFAULT_MIN_DELAY_RESPONDER, minimo).apply();
            editor.putInt(Constants.DEFAULT_MAX_DELAY_RESPONDER, maximo).apply();
        } else {
            Toast.makeText(getApplicationContext(), R.string.config_tempo_atraso_minimo_maior_maximo, Toast.LENGTH_SHORT).show();
        }
    }

    private void setClick() {
        whatsOriginal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each app checkbox stores its state under its package-name constant; initData
                // reads these with a default of true, so unset apps start enabled.
                sharedPreferences.edit().putBoolean(Constants.WHATSAPP_PACK_NAME, isChecked).apply();
            }
        });
        whatsBussines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(Constants.WHATSAPP_BUSSINES_PACK_NAME, isChecked).apply();
            }
        });
        gbWhatsapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(Constants.GB_WHATSAPP_PACK_NAME, isChecked).apply();
            }
        });
        regraBloqueio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The wait-time field is editable only while the blocking rule is checked,
                // matching how initData sets it from "bloqueioOn".
                tempoEspera.setEnabled(isChecked);
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("bloqueioOn", isChecked).apply();
            }
        });
        notificacoes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(Constants.NOTIFY_MESSAGE_RESPONDER, isChecked).apply();
            }
        });
    }

    private void initData() {
        whatsOriginal.setChecked(sharedPreferences.getBoolean(Constants.WHATSAPP_PACK_NAME, true));
        whatsBussines.setChecked(sharedPreferences.getBoolean(Constants.WHATSAPP_BUSSINES_PACK_NAME, true));
        gbWhatsapp.setChecked(sharedPreferences.getBoolean(Constants.GB_WHATSAPP_PACK_NAME, true));

        // contatos ignorados
        cont = SQLite.select().from(ContatosIgnorados.class).queryList();
        StringBuilder ignorados = new StringBuilder();
        for (int i = 0; i < cont.size(); i++) {
            // Each name is followed by "; " so the text splits back into the same names in
            // onDestroy.
            ignorados.append(cont.get(i).getNome()).append("; ");
        }
        contatosIgnorados.setText(ignorados.toString());
        // fim contatos ignorados

        // regra de repeticao
        tempoEspera.setText(String.valueOf(sharedPreferences.getInt("bloqueioRepeticao", 0)));
        tempoEspera.setEnabled(sharedPreferences.getBoolean("bloqueioOn", false));
        regraBloqueio.setChecked(sharedPreferences.getBoolean("bloqueioOn", false));
        // fim regra de repeticao
        tempoMinimo.setText(String.valueOf(sharedPreferences.getInt(Constants.DEFAULT_MIN_DELAY_RESPONDER, 3)));
        tempoMaximo.setText(String.valueOf(sharedPreferences.getInt(Constants.DEFAULT_MAX_DELAY_RESPONDER, 6)));

        notificacoes.setChecked(sharedPreferences.getBoolean(Constants.NOTIFY_MESSAGE_RESPONDER, false));
    }
}
