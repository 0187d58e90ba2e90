/*
 * Asks for the user's name and WhatsApp number and writes both onto the signed-in user's Firestore
 * document in the "users" collection, keyed by uid. It records in private shared preferences
 * either that the number was saved or that the user declined to give it. The send path runs
 * verificarDados, then the auth check, then the update. With no signed-in user it opens
 * LoginActivity instead. The screen shows its thank-you toast and closes right after starting the
 * update, while the NUMERO_SALVO flag is set only if the write later succeeds.
 */
package br.com.rd.whats_bot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.utils.Constants;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class ColetarTelefoneActivity extends AppCompatActivity {

    @BindView(R.id.input_user_whatsapp)
    TextInputEditText nome;

    @BindView(R.id.input_num_whatsapp)
    TextInputEditText numero;

    @BindView(R.id.bt_enviar_telefone)
    MaterialButton enviar;

    @BindView(R.id.n_informar)
    TextView nInformar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coletar_telefone);

        // Must follow setContentView and precede initViews, because the listeners are attached to
        // the fields this fills.
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (verificarDados()) {

                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                        // Firestore update changes only the named fields and fails if the document
                        // does not exist. That case reaches the failure listener, which only logs.
                        FirebaseFirestore.getInstance().collection("users").document(uid)
                                .update("telefone", numero.getText().toString(),
                                        "nome", nome.getText().toString())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Uses the preferences file named after the package, which
                                        // is also where NUMERO_N_INFORMADO is written. Reads of
                                        // either flag must use the same file name.
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                                .edit()
                                                .putBoolean(Constants.NUMERO_SALVO, true)
                                                .apply();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Crashlytics.logException(e);
                            }
                        });

                        // Runs without waiting for the write, so the toast and finish happen
                        // whether or not the update later succeeds.
                        Toast.makeText(getApplicationContext(), R.string.obrigado,
                                Toast.LENGTH_SHORT).show();

                        finish();
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    }
                }
            }
        });

        nInformar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The decline path never touches Firestore. It only stores the flag, then closes.
                getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .edit().putBoolean(Constants.NUMERO_N_INFORMADO, true).apply();

                Toast.makeText(getApplicationContext(), "Tudo bem!", Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    /**
     * Checks the name first, then the number, and stops at the first empty one, so at most one
     * toast is shown. The text is not trimmed, so a value of only spaces passes.
     */
    private boolean verificarDados() {

        if (nome.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.por_favor_seu_nome, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (numero.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.por_favor_numero, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
