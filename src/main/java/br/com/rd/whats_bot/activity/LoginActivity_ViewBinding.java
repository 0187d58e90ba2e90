/*
 * Binds LoginActivity's email button, policy checkbox and policy text to views by id, under the
 * decor view unless a root is given, and nulls them on unbind. A missing or mistyped view throws
 * when binding, and a second unbind throws IllegalStateException.
 */
package br.com.rd.whats_bot.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.rd.whats_bot.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The view with id email_login must be a Button.
    target.email = Utils.findRequiredViewAsType(source, R.id.email_login, "field 'email'", Button.class);
    target.politica = Utils.findRequiredViewAsType(source, R.id.politica, "field 'politica'", CheckBox.class);
    target.textViewPolitica = Utils.findRequiredViewAsType(source, R.id.text_politica, "field 'textViewPolitica'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so only the first unbind call reaches the field resets.
    this.target = null;

    target.email = null;
    target.politica = null;
    target.textViewPolitica = null;
  }
}
