/*
 * Connects seventeen view fields of AdicionarRegrasActivity to the views with matching ids under a
 * root view, and clears them again on unbind. Binding happens in the constructor, either from the
 * activity's window decor view or from a root view the caller supplies. Each lookup uses
 * Utils.findRequiredViewAsType, which fails when an id is absent or the view has another type, and
 * names the quoted field in the error. unbind sets every one of those fields back to null and can
 * succeed only once per instance.
 */
package br.com.rd.whats_bot.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.rd.whats_bot.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AdicionarRegrasActivity_ViewBinding implements Unbinder {
  private AdicionarRegrasActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * or the required lookups fail.
   */
  @UiThread
  public AdicionarRegrasActivity_ViewBinding(AdicionarRegrasActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdicionarRegrasActivity_ViewBinding(AdicionarRegrasActivity target, View source) {
    this.target = target;

    target.tipoDeRegra = Utils.findRequiredViewAsType(source, R.id.tipo_regra, "field 'tipoDeRegra'", Spinner.class);
    target.tipoDeResposta = Utils.findRequiredViewAsType(source, R.id.tipo_mensagem, "field 'tipoDeResposta'", Spinner.class);
    target.cardViewRespostas = Utils.findRequiredViewAsType(source, R.id.cardView_respostas, "field 'cardViewRespostas'", CardView.class);
    target.layoutMensagemRecebida = Utils.findRequiredViewAsType(source, R.id.layout_edit_text_mensagem_recebida, "field 'layoutMensagemRecebida'", TextInputLayout.class);
    target.cardViewAddRespostas = Utils.findRequiredViewAsType(source, R.id.cardView_add_respostas, "field 'cardViewAddRespostas'", CardView.class);
    target.idiomaDialogFlow = Utils.findRequiredViewAsType(source, R.id.spinner_idioma_dialog_flow, "field 'idiomaDialogFlow'", Spinner.class);
    target.recyclerViewGroups = Utils.findRequiredViewAsType(source, R.id.recycler_view_groups, "field 'recyclerViewGroups'", RecyclerView.class);
    target.editTextGrupos = Utils.findRequiredViewAsType(source, R.id.edit_text_grupos, "field 'editTextGrupos'", TextInputEditText.class);
    target.allGroup = Utils.findRequiredViewAsType(source, R.id.all_groups, "field 'allGroup'", CheckBox.class);
    target.allContacts = Utils.findRequiredViewAsType(source, R.id.all_contacts, "field 'allContacts'", CheckBox.class);
    target.cardViewGruposContatos = Utils.findRequiredViewAsType(source, R.id.cardView_grupos_contatos, "field 'cardViewGruposContatos'", CardView.class);
    target.inputContatos = Utils.findRequiredViewAsType(source, R.id.input_contatos, "field 'inputContatos'", TextInputEditText.class);
    target.help_contatos = Utils.findRequiredViewAsType(source, R.id.help_contatos, "field 'help_contatos'", TextView.class);
    target.helpDetalhes = Utils.findRequiredViewAsType(source, R.id.icon_help_detalhes, "field 'helpDetalhes'", ImageView.class);
    target.helpRespostas = Utils.findRequiredViewAsType(source, R.id.icon_help_respostas, "field 'helpRespostas'", ImageView.class);
    target.helpAtraso = Utils.findRequiredViewAsType(source, R.id.icon_help_atraso, "field 'helpAtraso'", ImageView.class);
    target.helpHorario = Utils.findRequiredViewAsType(source, R.id.icon_help_horario, "field 'helpHorario'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdicionarRegrasActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipoDeRegra = null;
    target.tipoDeResposta = null;
    target.cardViewRespostas = null;
    target.layoutMensagemRecebida = null;
    target.cardViewAddRespostas = null;
    target.idiomaDialogFlow = null;
    target.recyclerViewGroups = null;
    target.editTextGrupos = null;
    target.allGroup = null;
    target.allContacts = null;
    target.cardViewGruposContatos = null;
    target.inputContatos = null;
    target.help_contatos = null;
    target.helpDetalhes = null;
    target.helpRespostas = null;
    target.helpAtraso = null;
    target.helpHorario = null;
  }
}
