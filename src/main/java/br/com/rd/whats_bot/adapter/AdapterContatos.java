package br.com.rd.whats_bot.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.RuleContacts;

import java.util.List;

/**
 * Rows of the contact picker. A row's check box writes straight into its RuleContacts, where
 * SelectContactsActivity reads the choice.
 */
public class AdapterContatos extends RecyclerView.Adapter<AdapterContatos.ViewHolder> {

    private List<RuleContacts> list;

    public AdapterContatos(List<RuleContacts> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contato, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RuleContacts contato = list.get(position);
        // The old listener is removed first, so setting the state of the reused row does not
        // write into the contact it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(contato.getNome());
        holder.checkBox.setChecked(contato.isChecked());
        holder.numero.setText(contato.getNumero());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contato.setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final TextView numero;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_contato);
            numero = itemView.findViewById(R.id.text_numero_contato);
        }
    }
}
