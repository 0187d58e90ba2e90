package br.com.rd.whats_bot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.utils.Constants;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test steps shared by the rule editor and database tests: the phone's contacts, the main screen,
 * and filling the rule editor as a user does.
 */
public class EditorSteps {

    private static String[] phone = {};

    /** The phone's contacts as name, number pairs, served under ContactsContract's authority. */
    public static void phoneContacts(String... nameNumber) {
        phone = nameNumber;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER, Phone.NUMBER});
            for (int i = 0; i < phone.length; i += 2) {
                cursor.addRow(new Object[]{i + 1, phone[i], "1", phone[i + 1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The main screen, resumed, without its phone-number screen. */
    public static ActivityController<MainActivity> mainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.NUMERO_N_INFORMADO, true).apply();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Follows the activity's last started intent into the rule editor, as Android would. */
    public static AdicionarRegrasActivity editorFrom(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AdicionarRegrasActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdicionarRegrasActivity.class, intent).setup().get();
    }

    /**
     * Opens the editor through the main screen's button, picks the spinner position and types the
     * name and the received message (when not null); allContacts checks "all contacts".
     */
    public static AdicionarRegrasActivity newRule(MainActivity main, int position, String name,
                                                  String message, boolean allContacts) {
        click(main, R.id.fab_adicionar_regra);
        AdicionarRegrasActivity editor = editorFrom(main);
        select(editor, position);
        type(editor, R.id.regra_nome, name);
        if (message != null) type(editor, R.id.regra_mensagem_recebida, message);
        if (allContacts) ((CheckBox) editor.findViewById(R.id.all_contacts)).setChecked(true);
        return editor;
    }

    public static void select(AdicionarRegrasActivity editor, int position) {
        ((Spinner) editor.findViewById(R.id.tipo_regra)).setSelection(position);
        idle();
    }

    public static void save(AdicionarRegrasActivity editor) {
        click(editor, R.id.bt_salvar);
        assertTrue(editor.isFinishing());
    }

    /** Deletes the edited rule through the menu and confirms it in the dialog. */
    public static void deleteFromMenu(AdicionarRegrasActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Adds one answer row per text through the "+" button and fills it. */
    public static void answers(AdicionarRegrasActivity editor, String... texts) {
        ViewGroup rows = editor.findViewById(R.id.conteiner_respostas);
        for (String text : texts) {
            editor.findViewById(R.id.add_resposta).performClick();
            ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.regra_resposta)).setText(text);
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Lays the list out and gives each row's texts, joined by " | ". */
    public static List<String> rows(RecyclerView list, int... ids) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " | " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The main list's rows: name | received message or recipients | answers. */
    public static List<String> listed(MainActivity main) {
        return rows((RecyclerView) main.findViewById(R.id.recycler_view), R.id.regra_nome, R.id.mensagem_ou_tipo_regra, R.id.resposta);
    }

    /**
     * One line per stored rule: name, type, pattern (DialogFlow: token), all contacts, answers and
     * contacts (name/type).
     */
    public static List<String> stored() {
        List<String> lines = new ArrayList<>();
        for (Rule r : SQLite.select().from(Rule.class).queryList()) {
            StringBuilder s = new StringBuilder(r.getName() + " " + r.getTipoRegra() + " "
                    + (r.getTipoRegra() == 1 ? r.getTokenDialogFlow() : r.getRule()) + " all=" + r.isAllContact() + " [");
            for (Respostas resposta : r.getRespostas()) s.append(resposta.getResposta()).append(';');
            s.append("] [");
            for (RuleContacts c : r.getContatos()) s.append(c.getNome()).append('/').append(c.getType()).append(';');
            lines.add(s.append(']').toString());
        }
        return lines;
    }
}
