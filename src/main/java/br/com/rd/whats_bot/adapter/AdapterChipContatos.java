/*
 * Binds a list of RuleContacts to a RecyclerView, inflating one chip layout per row and setting
 * the chip's text to the contact's name. The adapter keeps the caller's list itself, so changes
 * the caller makes to it appear once the adapter is notified.
 */
package br.com.rd.whats_bot.adapter;

import android.support.annotation.NonNull;
import android.support.design.chip.Chip;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.RuleContacts;

import java.util.List;

/**
 * One chip per contact or group name.
 */
public class AdapterChipContatos extends RecyclerView.Adapter<AdapterChipContatos.ViewHolder> {

    private List<RuleContacts> list;

    public AdapterChipContatos(List<RuleContacts> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip_contato, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the name is shown; the number and type of the contact are not displayed.
        holder.chip.setText(list.get(position).getNome());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final Chip chip;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only sets the text.
            chip = itemView.findViewById(R.id.chip_contato);
        }
    }
}
