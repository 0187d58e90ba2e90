/*
 * Tests the log of answered messages. Three ContatosRespondidos rows are stored, one of them
 * flagged as a test, and the screen is expected to list the other two newest first. The test then
 * deletes one row with a left swipe through the touch helper's callback, and clears the whole
 * table through the menu's confirmation dialog, first cancelling and then confirming.
 */
package br.com.rd.whats_bot.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosRespondidos;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListaRegistroAtividadesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsAnsweredMessagesNewestFirstSwipeDeletesOneMenuClearsAll() {
        long agora = System.currentTimeMillis();
        respondido("Ana", agora - 3600000, false);
        respondido("Bia", agora - 60000, false);
        // The test-flagged row is the newest but is not listed, so the list shows only two rows.
        respondido("Teste", agora, true);

        ListaRegistroAtividadesActivity a = Robolectric.buildActivity(ListaRegistroAtividadesActivity.class,
                new Intent(app, ListaRegistroAtividadesActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView lista = a.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, a.findViewById(R.id.label_empty_list).getVisibility());
        assertEquals(2, lista.getAdapter().getItemCount());
        // Newest first: Bia, one minute ago (60 000 ms), comes before Ana, one hour ago (3 600 000
        // ms).
        assertEquals("Bia", contato(lista, 0));
        assertEquals("Ana", contato(lista, 1));
        assertEquals("msg Bia", ((TextView) lista.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_mensagem_recebida)).getText().toString());

        // a left swipe on the first row deletes Bia's row
        ItemTouchHelper helper = (ItemTouchHelper) lista.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(lista.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Ana", contato(lista, 0));
        // Two rows stay in the table, Ana and the hidden test row, so the swipe removed only Bia's
        // row.
        assertEquals(2, SQLite.select().from(ContatosRespondidos.class).queryList().size());

        // the menu asks first: cancel keeps the log, confirm clears it
        shadowOf(a).clickMenuItem(R.id.delete);
        // Cancelling the confirmation leaves both stored rows.
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, SQLite.select().from(ContatosRespondidos.class).queryList().size());
        shadowOf(a).clickMenuItem(R.id.delete);
        botao(DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes every row, including the test row that was never listed, and empties
        // the adapter.
        assertEquals(0, SQLite.select().from(ContatosRespondidos.class).queryList().size());
        assertEquals(0, lista.getAdapter().getItemCount());
        assertEquals("Pronto!", ShadowToast.getTextOfLatestToast());
    }

    private static void respondido(String contato, long quando, boolean teste) {
        ContatosRespondidos c = new ContatosRespondidos();
        c.setContato(contato);
        c.setMensagem("msg " + contato);
        c.setRespostas("resposta");
        c.setDate(new Date(quando));
        c.setTest(teste);
        c.save();
    }

    private static String contato(RecyclerView lista, int posicao) {
        return ((TextView) lista.findViewHolderForAdapterPosition(posicao).itemView
                .findViewById(R.id.text_contato)).getText().toString();
    }

    private static void botao(int qual) {
        // The latest dialog is the confirmation opened from the menu. It is cast to the support
        // AlertDialog to reach its button, and the looper is idled so the click handler runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(qual).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
