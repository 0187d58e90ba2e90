/*
 * Ties the four fields of ColetarTelefoneActivity to views found by id under a root view, using
 * the activity's decor view when none is given. Missing or mistyped views fail at construction.
 * unbind nulls the same four fields and can succeed only once.
 */
package br.com.rd.whats_bot.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.TextView;

import br.com.rd.whats_bot.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ColetarTelefoneActivity_ViewBinding implements Unbinder {
  private ColetarTelefoneActivity target;

  @UiThread
  public ColetarTelefoneActivity_ViewBinding(ColetarTelefoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColetarTelefoneActivity_ViewBinding(ColetarTelefoneActivity target, View source) {
    this.target = target;

    target.nome = Utils.findRequiredViewAsType(source, R.id.input_user_whatsapp, "field 'nome'", TextInputEditText.class);
    target.numero = Utils.findRequiredViewAsType(source, R.id.input_num_whatsapp, "field 'numero'", TextInputEditText.class);
    target.enviar = Utils.findRequiredViewAsType(source, R.id.bt_enviar_telefone, "field 'enviar'", MaterialButton.class);
    target.nInformar = Utils.findRequiredViewAsType(source, R.id.n_informar, "field 'nInformar'", TextView.class);
  }

  /**
   * this.target is cleared before the fields, so calling unbind a second time throws
   * IllegalStateException instead of silently doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    ColetarTelefoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nome = null;
    target.numero = null;
    target.enviar = null;
    target.nInformar = null;
  }
}
