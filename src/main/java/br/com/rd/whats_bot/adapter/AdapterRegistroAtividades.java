/*
 * Shows a log of replied contacts, one row per ContatosRespondidos entry, with the contact, the
 * message received, the replies sent and when the exchange happened.
 */
package br.com.rd.whats_bot.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.utils.UtilDate;

import java.util.ArrayList;
import java.util.List;

public class AdapterRegistroAtividades extends RecyclerView.Adapter {

    /**
     * The constructor replaces this empty initializer with its argument and keeps that list as
     * given rather than copying it, so later changes to the caller's list show up after a notify
     * call.
     */
    private List<ContatosRespondidos> list = new ArrayList<>();

    public AdapterRegistroAtividades(List<ContatosRespondidos> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resgistro_atividades, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.contato.setText(list.get(position).getContato());
        h.mensagem.setText(list.get(position).getMensagem());
        h.respostas.setText(list.get(position).getRespostas());
        // Formats the same timestamp in epoch milliseconds twice, once with a day/month/year
        // pattern and once with an hour:minute pattern, and stacks the two on separate lines of
        // one view.
        h.data.setText(String.format("%s\n%s", UtilDate.parseDateFromTime(list.get(position).getDate().getTime(), "dd/MM/yyyy"), UtilDate.parseDateFromTime(list.get(position).getDate().getTime(), "HH:mm")));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView contato;
        private TextView mensagem;
        private TextView respostas;
        private TextView data;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contato = itemView.findViewById(R.id.text_contato);
            mensagem = itemView.findViewById(R.id.text_mensagem_recebida);
            respostas = itemView.findViewById(R.id.text_respostas);
            data = itemView.findViewById(R.id.text_data);
        }
    }
}
