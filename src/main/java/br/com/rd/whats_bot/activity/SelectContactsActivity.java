/*
 * Lets the user pick contacts from the device list, with a search box that filters by name, and
 * returns the checked ones to the caller. onCreate fills the static contatos list. initViews binds
 * that list to the RecyclerView and pre-checks any contacts passed in as "selecionados". The done
 * button gathers every checked entry into a new list and returns it as the "list" extra with
 * RESULT_OK. Each search keystroke builds a fresh adapter over either the full list or a filtered
 * subList that holds the same objects, so checked flags carry across filtering.
 */
package br.com.rd.whats_bot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.adapter.AdapterContatos;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.itens.Contatos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectContactsActivity extends AppCompatActivity {

    /**
     * Static, so one contact list is shared by every instance of this activity and outlives it;
     * onCreate clears it before refilling so entries never pile up across launches.
     */
    public static List<RuleContacts> contatos = new ArrayList<>();
    private List<RuleContacts> subList = new ArrayList<>();
    private FloatingActionButton done;
    private RecyclerView recyclerView;
    private AdapterContatos adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        Contatos c = new Contatos(getApplicationContext());
        contatos.clear();
        contatos.addAll(c.getContatos());
        initViews();
        setClickViews();
    }


    private void setClickViews() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the full contatos list, not the filtered one, so contacts checked before
                // or during a search are all returned.
                List<RuleContacts> ctt = new ArrayList<>();
                for (int i = 0; i < contatos.size(); i++) {
                    if (contatos.get(i).isChecked()) {
                        ctt.add(contatos.get(i));
                    }
                }
                Intent data = new Intent();
                // The cast holds because ctt is an ArrayList; each RuleContacts in it must also be
                // serializable for the extra to be written.
                data.putExtra("list", (Serializable) ctt);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initViews() {
        done = findViewById(R.id.done);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new AdapterContatos(contatos);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        if (getIntent().hasExtra("selecionados")) {
            List<RuleContacts> selecionados = (List<RuleContacts>) getIntent().getSerializableExtra("selecionados");
            for (int i = 0; i < contatos.size(); i++) {
                // Matching uses List.contains, so whether an entry gets pre-checked depends on how
                // RuleContacts defines equals.
                if (selecionados.contains(contatos.get(i))) {
                    contatos.get(i).setChecked(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_contact_menu, menu);
        final android.support.v7.widget.SearchView searchView =
                (android.support.v7.widget.SearchView) menu.findItem(R.id.pesquisar).getActionView();
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query puts an adapter over the full contatos list back; any other
                // text keeps contacts whose name contains it, ignoring case, so "an" matches both
                // "Ana" and "ANA".
                if (newText.isEmpty()) {
                    adapter = new AdapterContatos(contatos);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                } else {
                    subList.clear();
                    for (int i = 0; i < contatos.size(); i++) {
                        if (contatos.get(i).getNome().toLowerCase().contains(newText.toLowerCase())) {
                            subList.add(contatos.get(i));
                        }
                    }
                    adapter = new AdapterContatos(subList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on it and without calling super.
        return true;
    }
}
