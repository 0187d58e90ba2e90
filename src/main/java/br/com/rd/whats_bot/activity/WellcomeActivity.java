/*
 * Entry screen that first runs a one-time cleanup of stored data, then either moves straight on or
 * shows an intro. When the FIRST_OPEN preference is already true, it opens MainActivity for a
 * signed-in Firebase user, or LoginActivity otherwise, and finishes itself. Otherwise it shows
 * three slides, the second of which asks for the READ_CONTACTS permission. This activity reads
 * FIRST_OPEN but does not set it.
 */
package br.com.rd.whats_bot.activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosIgnorados;
import br.com.rd.whats_bot.bd.ContatosIgnorados_Table;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.bd.RuleContacts_Table;
import br.com.rd.whats_bot.bd.Rule_Table;
import br.com.rd.whats_bot.fragment.Fragment;
import br.com.rd.whats_bot.fragment.FragmentWellcome;
import br.com.rd.whats_bot.utils.Constants;

import com.google.firebase.auth.FirebaseAuth;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class WellcomeActivity extends MaterialIntroActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the branch below so the cleanup happens whether the intro is shown or
        // skipped.
        updateDataBase();
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (pref.getBoolean(Constants.FIRST_OPEN, false)) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        } else {
            enableLastSlideAlphaExitTransition(true);
            FragmentWellcome f = new FragmentWellcome();
            addSlide(f);
            addSlide(new SlideFragmentBuilder()
                    .backgroundColor(R.color.primaryColor)
                    .buttonsColor(R.color.primaryDarkColor)
                    .neededPermissions(new String[]{Manifest.permission.READ_CONTACTS})
                    .image(R.drawable.padlock2)
                    .title(getString(R.string.wellcome_activity_mas_antes_disso))
                    .description(getString(R.string.wellcome_activity_pode_conceder_algumas_permissoes))
                    .build());
            addSlide(new Fragment());
        }
    }

    private void updateDataBase() {
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The "dadosCorrigidos1" flag makes this pass run once; it is set only after every row is
        // saved, so a failure midway leaves it false and the whole pass repeats on the next
        // launch.
        if (!pref.getBoolean("dadosCorrigidos1", false)) {
            // LIKE '%'%' selects names containing an apostrophe anywhere; each name has every
            // apostrophe removed, so a'b becomes ab, and the row is saved back. The same is done
            // for RuleContacts names below.
            List<ContatosIgnorados> list = SQLite.select().from(ContatosIgnorados.class).where(ContatosIgnorados_Table.nome.like("%'%")).queryList();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setNome(list.get(i).getNome().replaceAll("'", ""));
                list.get(i).save();
            }
            List<RuleContacts> rules = SQLite.select().from(RuleContacts.class).where(RuleContacts_Table.nome.like("%'%")).queryList();
            for (int i = 0; i < rules.size(); i++) {
                rules.get(i).setNome(rules.get(i).getNome().replaceAll("'", ""));
                rules.get(i).save();
            }
            // For rules of the DialogFlow type, a token containing a space is trimmed, which
            // strips only leading and trailing whitespace; a token whose length is then outside 30
            // to 32, such as 29 or 33, deactivates the rule. AdapterMain applies the same check
            // when showing rules.
            List<Rule> dialogFlow = SQLite.select().from(Rule.class).where(Rule_Table.tipoRegra.eq(Constants.TIPO_DE_REGRA_I_A_ARBOT)).queryList();
            for (int i = 0; i < dialogFlow.size(); i++) {
                if (dialogFlow.get(i).getTokenDialogFlow().contains(" ")) {
                    dialogFlow.get(i).setTokenDialogFlow(dialogFlow.get(i).getTokenDialogFlow().trim());
                }
                if (dialogFlow.get(i).getTokenDialogFlow().length() > 32 || dialogFlow.get(i).getTokenDialogFlow().length() < 30) {
                    dialogFlow.get(i).setActive(false);
                }
                dialogFlow.get(i).save();
            }
            pref.edit().putBoolean("dadosCorrigidos1", true).apply();
        }
    }

}
