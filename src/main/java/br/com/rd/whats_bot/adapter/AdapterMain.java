/*
 * Lists automation rules, each row showing the rule's name, a colored status bar, a summary line
 * and a checkbox that turns the rule on or off. onBindViewHolder builds the summary from the rule
 * type: answers joined by a separator for ordinary rules, contact names or an invalid-token
 * warning for DialogFlow rules, and target contacts for welcome rules. Toggling the checkbox saves
 * the rule and passes it to NotificationService's static onDataChanged callback. Tapping the row
 * opens AdicionarRegrasActivity with the rule and its position. Both the bind and toggle paths use
 * tokenValido, which can change the rule it checks.
 */
package br.com.rd.whats_bot.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.activity.AdicionarRegrasActivity;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.service.NotificationService;
import br.com.rd.whats_bot.utils.Constants;

import java.util.List;

public class AdapterMain extends RecyclerView.Adapter {

    private List<Rule> list;

    public AdapterMain(List<Rule> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rules, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        Rule r = list.get(position);
        Log.v("Rule", r.toString());
        h.nome.setText(list.get(position).getName());
        // Green marks an active rule and gray an inactive one; an invalid DialogFlow token turns
        // the bar red further down.
        if (r.isActive()) {
            h.statusRegra.setBackgroundColor(h.statusRegra.getContext().getResources().getColor(R.color.active_rule_color_green));
        } else {
            h.statusRegra.setBackgroundColor(h.statusRegra.getContext().getResources().getColor(R.color.active_rule_color_gray));
        }
        if (r.getTipoRegra() != Constants.TIPO_DE_REGRA_I_A_ARBOT) {
            List<Respostas> respostas = r.getRespostas();
            if (!respostas.isEmpty()) {
                String res;
                StringBuilder resBuilder = new StringBuilder(h.checkBox.getContext().getString(R.string.respostas_item_list_main));
                String separador;
                // ordemRespostas picks the separator: 0 gives " & ", 1 gives a localized string,
                // and any other value gives " | ". With answers Oi and Tchau and order 0, the
                // builder holds the prefix followed by "Oi & Tchau & ".
                if (r.getOrdemRespostas() == 0) {
                    separador = " & ";
                } else if (r.getOrdemRespostas() == 1) {
                    separador = h.nome.getContext().getString(R.string.item_list_main_ou);
                } else {
                    separador = " | ";
                }
                for (Respostas resposta : respostas) {
                    resBuilder.append(resposta.getResposta());
                    resBuilder.append(separador);
                }
                res = resBuilder.toString();
                // Cuts the whole trailing separator off the end. The length also counts the
                // R.string prefix.
                if (resBuilder.toString().length() > 3) {
                    // Continuing the example, the last " & " is removed, leaving the prefix and
                    // "Oi & Tchau".
                    res = resBuilder.toString().substring(0, res.length() - separador.length());
                }
                h.resposta.setText(res);
            } else {
                h.resposta.setText("");
            }
        } else {
            // For DialogFlow rules the summary lists the rule's contact names instead of answers,
            // or shows a warning when the token fails tokenValido.
            if (tokenValido(r)) {
                StringBuilder contatos = new StringBuilder();
                List<RuleContacts> ctt = r.getContatos();
                for (RuleContacts contato : ctt) {
                    contatos.append(contato.getNome());
                    contatos.append(", ");
                }
                String contato = contatos.toString();
                // Names are joined as "Ana, Bia, ", and cutting at the last comma leaves "Ana,
                // Bia"; a builder of 3 characters or fewer is shown unchanged.
                if (contatos.toString().length() > 3) {
                    contato = contatos.toString().substring(0, contatos.toString().lastIndexOf(","));
                }
                h.resposta.setText(contato);
            } else {
                h.statusRegra.setBackgroundColor(h.statusRegra.getContext().getResources().getColor(R.color.active_rule_color_red));
                h.resposta.setText("O token do DialogFlow inserido é inválido, por favor, corrija para poder usar esta regra");
                h.mensagensTipoRegra.setText("I.A. ARBOT");
            }

        }
        // Welcome rules replace the type line with their contact names, cut at the last comma as
        // above, or with a fixed string when the rule has no contacts.
        if (r.getTipoRegra() == Constants.TIPO_DE_REGRA_BEM_VINDO) {
            StringBuilder contatos = new StringBuilder();
            List<RuleContacts> ctt = r.getContatos();
            for (RuleContacts contato : ctt) {
                contatos.append(contato.getNome());
                contatos.append(", ");
            }
            if (contatos.length() > 0) {
                String contato = contatos.toString().substring(0, contatos.toString().lastIndexOf(","));
                h.mensagensTipoRegra.setText(contato);
            } else {
                h.mensagensTipoRegra.setText(R.string.todos_contatos_app_n_respondeu);
            }

        } else if (r.getTipoRegra() != Constants.TIPO_DE_REGRA_I_A_ARBOT || tokenValido(r)) {
            // A DialogFlow rule with an invalid token keeps its "I.A. ARBOT" label from above.
            // A rule stored as the wildcard pattern gets the all-messages label.
            if (r.getRule() != null && r.getRule().equals(Constants.ALL_MESSAGES)) {
                h.mensagensTipoRegra.setText(R.string.todas_msg);
            } else {
                h.mensagensTipoRegra.setText(String.format(h.mensagensTipoRegra.getContext().getString(R.string.item_list_main_mensagem_recebida), r.getRule()));
            }
        }
        // The checkbox mirrors the stored flag; the listener below is attached anew on each bind,
        // so a recycled holder acts on the rule at its current position.
        h.checkBox.setChecked(r.isActive());
        h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Looks the rule up again by adapter position, so the toggle acts on whichever
                // rule the holder shows now.
                Rule r = list.get(h.getAdapterPosition());
                // An invalid DialogFlow token blocks the toggle with a toast; the rule is neither
                // saved nor sent to the service.
                if (r.getTipoRegra() == Constants.TIPO_DE_REGRA_I_A_ARBOT && !tokenValido(r)) {
                    Toast.makeText(h.checkBox.getContext(), "O token do DialogFlow inserido é inválido, por favor, corrija para poder usar esta regra", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saves the new flag, hands the rule to NotificationService's callback and writes
                // it back into the list before recoloring the status bar.
                r.setActive(isChecked);
                r.save();
                NotificationService.onDataChanged.onUptade(r);
                list.set(h.getAdapterPosition(), r);
                if (r.isActive()) {
                    h.statusRegra.setBackgroundColor(h.statusRegra.getContext().getResources().getColor(R.color.active_rule_color_green));
                } else {
                    h.statusRegra.setBackgroundColor(h.statusRegra.getContext().getResources().getColor(R.color.active_rule_color_gray));
                }
            }
        });
        h.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AdicionarRegrasActivity.class);
                // Passes the rule captured when this row was bound, together with the holder's
                // current adapter position.
                intent.putExtra("rule", r);
                intent.putExtra("position", h.getAdapterPosition());
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Trims a token that contains a space, then accepts only lengths 30 to 32, so 31 passes while
     * 29 and 33 fail. On failure it also sets the rule inactive in memory, without saving it.
     */
    private boolean tokenValido(Rule r) {
        if (r.getTokenDialogFlow().contains(" ")) {
            r.setTokenDialogFlow(r.getTokenDialogFlow().trim());
        }
        if (r.getTokenDialogFlow().length() > 32 || r.getTokenDialogFlow().length() < 30) {
            r.setActive(false);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nome;
        private final TextView mensagensTipoRegra;
        private final TextView resposta;
        private final RelativeLayout relativeLayout;
        private final CheckBox checkBox;
        private final TextView statusRegra;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.regra_nome);
            mensagensTipoRegra = itemView.findViewById(R.id.mensagem_ou_tipo_regra);
            resposta = itemView.findViewById(R.id.resposta);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            checkBox = itemView.findViewById(R.id.active);
            statusRegra = itemView.findViewById(R.id.status_regra);
        }
    }
}
