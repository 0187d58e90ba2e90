/*
 * Gates sign-in behind the policy check box, then chains two asynchronous Firebase calls: an
 * anonymous sign-in whose success hands the new user to criarUsuario, and a Firestore write whose
 * success opens MainActivity and closes this screen. Both calls share one failure listener, so a
 * failed sign-in and a failed write look the same to the user. Nothing is kept locally; the
 * Firestore document id is the user's uid.
 */
package br.com.rd.whats_bot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.rd.whats_bot.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in once the privacy policy is accepted, creates the user's document in the
 * "users" collection and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.email_login)
    Button email;

    @BindView(R.id.politica)
    CheckBox politica;

    @BindView(R.id.text_politica)
    TextView textViewPolitica;

    /**
     * Used by both steps: logs the exception to Crashlytics and shows the generic login failure
     * toast, while the screen stays open so the button can be pressed again.
     */
    private final OnFailureListener falha = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), R.string.login_falha, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the box checked nothing is sent to Firebase; the toast asks for
                // acceptance and the click ends here.
                if (!politica.isChecked()) {
                    Toast.makeText(getApplicationContext(), R.string.login_aceite_politica, Toast.LENGTH_SHORT).show();
                    return;
                }
                FirebaseAuth.getInstance().signInAnonymously()
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                criarUsuario(authResult.getUser());
                            }
                        }).addOnFailureListener(falha);
            }
        });
    }

    private void criarUsuario(FirebaseUser user) {
        // The document is keyed by uid and written with set, so a later write for the same user
        // replaces that one document instead of adding another.
        Map<String, Object> dados = new HashMap<>();
        dados.put("uid", user.getUid());
        dados.put("email", user.getEmail());
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).set(dados)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // MainActivity opens only after the write succeeds, and finish takes the
                        // login screen off the back stack so Back does not return to it.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                }).addOnFailureListener(falha);
    }
}
