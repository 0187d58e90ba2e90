/*
 * Exercises the rule editor through the main screen and the contact picker with Robolectric. Each
 * test opens the editor with the add button or a list row, fills it with the shared EditorSteps
 * helpers, and saves or deletes. It then checks the database through stored() and the main list
 * through listed() after a pause and resume. The spinner position chosen in the editor is stored
 * as a different type number. Positions 0 to 4 become types 2, 0, 4, 3 and 1, as the stored lines
 * show.
 */
package br.com.rd.whats_bot.activity;

import static br.com.rd.whats_bot.activity.EditorSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.widgets.WeekWidget;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdicionarRegrasActivityTest {

    @Test
    public void addsARuleOfEachTypeFromTheMainScreen() {
        // Ana has two numbers. The picker asserted below lists one row per name, with the first
        // number given, so Ana's landline is absent.
        phoneContacts("Ana", "+55 11 91234-5678", "Ana", "+55 11 3333-4444", "Bia", "+55 11 98888-0000", "Caio", "+55 21 97777-1111");
        ActivityController<MainActivity> main = mainScreen();

        // Spinner position 0 is stored as type 2, with the received text kept as the pattern.
        AdicionarRegrasActivity editor = newRule(main.get(), 0, "Preço", "preço", true);
        answers(editor, "Custa 10");
        save(editor);

        editor = newRule(main.get(), 1, "Oi", "oi", false);
        click(editor, R.id.bt_selecionar_contatos);
        // The picker is built from the intent the editor started for a result. Its result is fed
        // back with receiveResult, replaying the round trip.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Each row joins the checkbox's text and the number with " | ".
        assertEquals(asList("Ana | +55 11 91234-5678", "Bia | +55 11 98888-0000", "Caio | +55 21 97777-1111"),
                rows(list, R.id.check_contato, R.id.text_numero_contato));
        // A check made in a search result stays when the search is cleared.
        Menu menu = new MenuBuilder(picker);
        // The menu is built by hand and passed to onCreateOptionsMenu, which makes the SearchView
        // reachable without an action bar.
        picker.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.pesquisar).getActionView();
        // "BI" matches "Bia" regardless of case, so the filtered list has only her row.
        search.setQuery("BI", false);
        assertEquals(asList("Bia"), rows(list, R.id.check_contato));
        list.getChildAt(0).findViewById(R.id.check_contato).performClick();
        search.setQuery("", false);
        // Called without ids only to lay the list out again, so child 0 is Ana once the filter is
        // cleared.
        rows(list);
        list.getChildAt(0).findViewById(R.id.check_contato).performClick();
        click(picker, R.id.done);
        // The picker's result intent is delivered to the editor against the same request intent.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The names follow list order, each ended by ';', even though Bia was checked first:
        // "Ana;Bia;".
        assertEquals("Ana;Bia;", text(editor, R.id.input_contatos));
        // Opened again, the picker shows the chosen contacts checked.
        click(editor, R.id.bt_selecionar_contatos);
        list = Robolectric.buildActivity(SelectContactsActivity.class, shadowOf(editor).getNextStartedActivityForResult()
                .intent).setup().get().findViewById(R.id.recycler_view);
        rows(list);
        // Rows 0 and 1 (Ana, Bia) are checked and row 2 (Caio) is not.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2, ((CheckBox) list.getChildAt(i).findViewById(R.id.check_contato)).isChecked());
        }
        answers(editor, "Olá!");
        save(editor);

        // The welcome type takes no received message, so its stored pattern is empty; that is the
        // double space in the expected line.
        editor = newRule(main.get(), 2, "Boas-vindas", null, false);
        answers(editor, "Bem-vindo");
        save(editor);

        editor = newRule(main.get(), 3, "Horário", "hor[aá]rio", true);
        answers(editor, "Das 8h às 18h");
        save(editor);

        editor = newRule(main.get(), 4, "Agente", null, true);
        // The token is typed with a leading space, and the stored token has none.
        type(editor, R.id.token, " 0123456789abcdef0123456789abcdef");
        save(editor);

        // Each line reads name, type, pattern (the token for type 1), all contacts, answers, then
        // contacts as name/type. The welcome rule is stored with all=true though the box was not
        // checked.
        assertEquals(asList(
                "Preço 2 preço all=true [Custa 10;] []",
                "Oi 0 oi all=false [Olá!;] [Ana/0;Bia/0;]",
                "Boas-vindas 4  all=true [Bem-vindo;] []",
                "Horário 3 hor[aá]rio all=true [Das 8h às 18h;] []",
                "Agente 1 0123456789abcdef0123456789abcdef all=true [] []"), stored());

        // Pausing and resuming the main screen reloads its list from the database.
        main.pause().resume();
        // The welcome rule shows a fixed recipients text instead of a message. The agent rule has
        // no answers, so its last column is empty.
        assertEquals(asList("Preço | Mensagem recebida: preço | Respostas: Custa 10",
                "Oi | Mensagem recebida: oi | Respostas: Olá!",
                "Boas-vindas | Todos os contatos que o app ainda não respondeu | Respostas: Bem-vindo",
                "Horário | Mensagem recebida: hor[aá]rio | Respostas: Das 8h às 18h",
                "Agente | Todas as mensagens | "), listed(main.get()));
    }

    @Test
    public void refusesEachIncompleteInputWithItsMessage() {
        // Built without an intent, so the editor starts on a new rule.
        AdicionarRegrasActivity editor = Robolectric.buildActivity(AdicionarRegrasActivity.class).setup().get();
        // Refusals come one at a time in this order: destination, name, delays, days, answers,
        // token. Each step below fills the field from the previous refusal.
        refused(editor, R.string.exigir_destino);
        ((CheckBox) editor.findViewById(R.id.all_contacts)).setChecked(true);
        refused(editor, R.string.exigir_nome_regr);
        type(editor, R.id.regra_nome, "Oi");
        // Minimum 5 over maximum 2 is refused. Setting the maximum to 5 passes, so equal values
        // are accepted.
        type(editor, R.id.atraso_minimo, "5");
        type(editor, R.id.atraso_maximo, "2");
        refused(editor, R.string.atraso_minimo_maior_maximo);
        type(editor, R.id.atraso_maximo, "5");
        type(editor, R.id.regra_mensagem_recebida, "oi");
        ViewGroup week = editor.findViewById(R.id.week_widget);
        // The week starts with every day set, so clicking all seven children clears them and the
        // next save asks for a day. Clicking child 3 sets one day again.
        for (int i = 0; i < 7; i++) {
            week.getChildAt(i).performClick();
        }
        refused(editor, R.string.exigir_dia_semana);
        week.getChildAt(3).performClick();
        refused(editor, R.string.exigir_msg_resposta);
        // Position 4 is the DialogFlow type. A ten-character token is refused here, while the
        // 32-character token in the other tests is accepted.
        select(editor, 4);
        type(editor, R.id.token, "0123456789");
        refused(editor, R.string.exigir_token_dialog);

        // Types the app does not support yet are refused and the spinner goes back to "exact".
        select(editor, 5);
        // The refusal is reported in the snackbar, and getTipoRegra reads 0 afterwards.
        assertEquals(editor.getString(R.string.rule_not_support), snackbar(editor));
        assertEquals(0, editor.getTipoRegra());
        // Leaving the DialogFlow type shows the answers again and hides the token.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.conteiner_respostas).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.text_input_layout_dialog).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    /**
     * Each refusal leaves the editor open and writes no Rule row.
     */
    private static void refused(AdicionarRegrasActivity editor, int message) {
        click(editor, R.id.bt_salvar);
        assertEquals(editor.getString(message), snackbar(editor));
        assertFalse(editor.isFinishing());
        assertEquals(0, SQLite.select().from(Rule.class).queryList().size());
    }

    @Test
    public void editKeepsOneRuleAndDeleteRemovesItWithItsAnswersAndContacts() {
        ActivityController<MainActivity> main = mainScreen();
        AdicionarRegrasActivity editor = newRule(main.get(), 1, "Oi", "oi", false);
        // A new rule's menu hides delete; an opened stored rule shows it.
        assertFalse(deleteShown(editor));
        // Typed straight into the field as "Ana;Bia;", which is stored as two contacts of type 0.
        type(editor, R.id.input_contatos, "Ana;Bia;");
        answers(editor, "Olá!");
        save(editor);
        main.pause().resume();

        editor = openRow(main.get());
        assertTrue(deleteShown(editor));
        assertEquals("Oi", text(editor, R.id.regra_nome));
        type(editor, R.id.regra_nome, "Oi de novo");
        type(editor, R.id.regra_mensagem_recebida, "olá");
        ViewGroup answerRows = editor.findViewById(R.id.conteiner_respostas);
        ((EditText) answerRows.getChildAt(0).findViewById(R.id.regra_resposta)).setText("Oi!");
        save(editor);
        // The edit replaces the old row: one rule remains, with the new name, pattern and answer,
        // and the contacts unchanged.
        assertEquals(asList("Oi de novo 0 olá all=false [Oi!;] [Ana/0;Bia/0;]"), stored());

        main.pause().resume();
        editor = openRow(main.get());
        deleteFromMenu(editor);
        assertTrue(editor.isFinishing());
        // The three row counts are summed, so one zero proves the rule, its answers and its
        // contacts are all gone.
        assertEquals(0, SQLite.select().from(Rule.class).queryList().size()
                + SQLite.select().from(Respostas.class).queryList().size()
                + SQLite.select().from(RuleContacts.class).queryList().size());
        main.pause().resume();
        assertEquals(Collections.emptyList(), listed(main.get()));
    }

    @Test
    public void welcomeRuleIsKeptAsOneRuleWhenAddedAgainAndEdited() {
        ActivityController<MainActivity> main = mainScreen();
        AdicionarRegrasActivity editor = newRule(main.get(), 2, "Boas-vindas", null, false);
        answers(editor, "Bem-vindo");
        save(editor);

        // Adding a welcome rule again opens the stored one and adds to it; an answer typed before
        // the type was chosen is dropped.
        click(main.get(), R.id.fab_adicionar_regra);
        // The add button was clicked before this call, so the editor opens for a new rule.
        editor = editorFrom(main.get());
        answers(editor, "Rascunho");
        // Choosing the welcome position loads the stored welcome rule: its name appears and the
        // "Rascunho" row is dropped.
        select(editor, 2);
        assertEquals("Boas-vindas", text(editor, R.id.regra_nome));
        answers(editor, "Volte sempre");
        save(editor);
        // The new answer is appended to the stored one, and there is still one rule.
        assertEquals(asList("Boas-vindas 4  all=true [Bem-vindo;Volte sempre;] []"), stored());

        // Editing it: one answer changed, the other removed.
        main.pause().resume();
        editor = openRow(main.get());
        ViewGroup answerRows = editor.findViewById(R.id.conteiner_respostas);
        assertEquals(2, answerRows.getChildCount());
        ((EditText) answerRows.getChildAt(0).findViewById(R.id.regra_resposta)).setText("Olá");
        // Removing the second answer row before saving deletes it from the stored answers.
        answerRows.getChildAt(1).findViewById(R.id.remove).performClick();
        save(editor);
        assertEquals(asList("Boas-vindas 4  all=true [Olá;] []"), stored());
    }

    @Test
    public void editKeepsTheDaysTheAnswerOrderAndTheDialogFlowLanguage() {
        ActivityController<MainActivity> main = mainScreen();
        AdicionarRegrasActivity editor = newRule(main.get(), 0, "Preço", "preço", true);
        answers(editor, "Custa 10");
        ViewGroup week = editor.findViewById(R.id.week_widget);
        // Children 0 and 6 are Sunday and Saturday. Clearing them leaves Monday to Friday, the
        // monToFri array.
        week.getChildAt(0).performClick();
        week.getChildAt(6).performClick();
        ((Spinner) editor.findViewById(R.id.ordem_resposta)).setSelection(2);
        save(editor);
        editor = newRule(main.get(), 4, "Agente", null, true);
        type(editor, R.id.token, "0123456789abcdef0123456789abcdef");
        ((Spinner) editor.findViewById(R.id.spinner_idioma_dialog_flow)).setSelection(2);
        save(editor);

        // Format: the seven days from Sunday, the answer-order position, then the language
        // position. The agent keeps every day, order 0 and language 2.
        String monToFri = "[false, true, true, true, true, true, false] 2 0";
        String agente = "[true, true, true, true, true, true, true] 0 2";
        // An edit stores the rule again as the last row, so the first row is the other rule next.
        for (String shown : asList("Preço " + monToFri, "Agente " + agente)) {
            main.pause().resume();
            editor = openRow(main.get());
            assertEquals(shown, text(editor, R.id.regra_nome) + " " + Arrays.toString(((WeekWidget) editor.findViewById(R.id.week_widget))
                    .getmIsCheckeds()) + " " + position(editor, R.id.ordem_resposta) + " " + position(editor, R.id.spinner_idioma_dialog_flow));
            type(editor, R.id.regra_nome, text(editor, R.id.regra_nome) + "!");
            save(editor);
        }
        List<String> kept = new ArrayList<>();
        // The stored order and language numbers equal the spinner positions read back in the
        // editor.
        for (Rule r : SQLite.select().from(Rule.class).queryList()) {
            kept.add(r.getName() + " " + asList(r.isDomingo(), r.isSegunda(), r.isTerca(), r.isQuarta(), r.isQuinta(),
                    r.isSexta(), r.isSabado()) + " " + r.getOrdemRespostas() + " " + r.getLanguageARBOT());
        }
        assertEquals(asList("Preço! " + monToFri, "Agente! " + agente), kept);
    }

    private static int position(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
    }

    /** Clicks the main list's first row and follows it into the editor. */
    private static AdicionarRegrasActivity openRow(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Called without ids only to lay the list out, so child 0 exists before it is clicked.
        rows(list);
        list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        return editorFrom(main);
    }

    private static boolean deleteShown(AdicionarRegrasActivity editor) {
        // The menu is built by hand so onCreateOptionsMenu can set the delete item's visibility
        // where the test can read it.
        Menu menu = new MenuBuilder(editor);
        editor.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.delete).isVisible();
    }
}
