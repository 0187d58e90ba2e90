/*
 * Shows answered-contact records, newest first and leaving out rows whose test flag is true, and
 * lets the user delete one by swiping left or all after confirming from the menu. list is handed
 * to the adapter by reference, so initData refills it in place and callers notify the adapter
 * after reloading. initData runs before initViews, so the adapter starts with the loaded rows, and
 * the empty-list label is shown whenever list has no entries.
 */
package br.com.rd.whats_bot.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.adapter.AdapterRegistroAtividades;
import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.bd.ContatosRespondidos_Table;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class ListaRegistroAtividadesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterRegistroAtividades adapter;
    /**
     * The single instance shared with the adapter; it is never reassigned, only cleared and
     * refilled.
     */
    private List<ContatosRespondidos> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_registro_atividades);
        setTitle(getString(R.string.registro_atividades_title));
        initData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.registro_atividades_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            dialog(getString(R.string.limpar_historico), getString(R.string.explicacao_limpar_historico));
        }
        // The dialog is shown and the super result is still returned for every item.
        return super.onOptionsItemSelected(item);
    }

    private void dialog(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Deletes every row, test rows included, then reloads the filtered list and
                // redraws the adapter.
                SQLite.delete().from(ContatosRespondidos.class).execute();
                Toast.makeText(getApplicationContext(), "Pronto!", Toast.LENGTH_SHORT).show();
                initData();
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    private void initData() {
        // Clearing and refilling the same list keeps the adapter's reference valid.
        list.clear();
        list.addAll(SQLite.select().from(ContatosRespondidos.class).where(ContatosRespondidos_Table.test.eq(false)).orderBy(ContatosRespondidos_Table.date.desc()).queryList());
        findViewById(R.id.label_empty_list).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new AdapterRegistroAtividades(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // No drag directions and only left swipes; onMove returns false, so rows can't be
        // reordered.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    int position = viewHolder.getAdapterPosition();
                    // The database delete runs asynchronously, while the row leaves the list and
                    // the adapter straight away.
                    list.get(position).async().delete();
                    adapter.notifyItemRemoved(position);
                    list.remove(position);
                    // Shows the empty label once the last row is swiped away.
                    if (list.isEmpty()) findViewById(R.id.label_empty_list).setVisibility(View.VISIBLE);
                }
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
    }

}
