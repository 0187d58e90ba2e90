/*
 * Binds the settings activity's view fields to the views found by id under a root view and sets
 * them back to null on unbind. The one-argument constructor uses the window's decor view as that
 * root, so setContentView must already have run. Each lookup is required and typed: a missing id
 * or a view of another class makes Butter Knife's Utils throw, with the field named in the
 * message.
 */
package br.com.rd.whats_bot.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.CheckBox;

import br.com.rd.whats_bot.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfiguracoesActivity_ViewBinding implements Unbinder {
  private ConfiguracoesActivity target;

  @UiThread
  public ConfiguracoesActivity_ViewBinding(ConfiguracoesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfiguracoesActivity_ViewBinding(ConfiguracoesActivity target, View source) {
    // Kept so unbind can reach the same activity's fields later.
    this.target = target;

    target.whatsOriginal = Utils.findRequiredViewAsType(source, R.id.checkBox_whatsapp_original, "field 'whatsOriginal'", CheckBox.class);
    target.whatsBussines = Utils.findRequiredViewAsType(source, R.id.checkBox_whatsapp_bussines, "field 'whatsBussines'", CheckBox.class);
    target.gbWhatsapp = Utils.findRequiredViewAsType(source, R.id.checkBox_gb_whatsapp, "field 'gbWhatsapp'", CheckBox.class);
    target.contatosIgnorados = Utils.findRequiredViewAsType(source, R.id.contatos_ignorados, "field 'contatosIgnorados'", TextInputEditText.class);
    target.tempoEspera = Utils.findRequiredViewAsType(source, R.id.tempo_espera, "field 'tempoEspera'", TextInputEditText.class);
    target.notificacoes = Utils.findRequiredViewAsType(source, R.id.checkBox_notificacoes, "field 'notificacoes'", CheckBox.class);
    target.regraBloqueio = Utils.findRequiredViewAsType(source, R.id.bloqueio_regra, "field 'regraBloqueio'", CheckBox.class);
    target.tempoMinimo = Utils.findRequiredViewAsType(source, R.id.tempo_minimo, "field 'tempoMinimo'", TextInputEditText.class);
    target.tempoMaximo = Utils.findRequiredViewAsType(source, R.id.tempo_maximo, "field 'tempoMaximo'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfiguracoesActivity target = this.target;
    // The reference is cleared before the fields, so unbind works once and a second call throws
    // instead of silently nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.whatsOriginal = null;
    target.whatsBussines = null;
    target.gbWhatsapp = null;
    target.contatosIgnorados = null;
    target.tempoEspera = null;
    target.notificacoes = null;
    target.regraBloqueio = null;
    target.tempoMinimo = null;
    target.tempoMaximo = null;
  }
}
