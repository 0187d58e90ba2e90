/*
 * Tests the screen that collects a user's name and WhatsApp number, using Firebase Auth and
 * Firestore under Robolectric. Each test signs in anonymously before building the activity, so
 * userDocument resolves to users/<uid> for that user. send clicks the button and idles the main
 * looper so the write and its callbacks finish before any assertion. Outcomes are read from the
 * document, from the num_salvo and num_n_informado preference keys, and from the latest toast.
 */
package br.com.rd.whats_bot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import br.com.rd.whats_bot.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The phone number saved on the user's document, or declined. */
@RunWith(RobolectricTestRunner.class)
public class ColetarTelefoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private ColetarTelefoneActivity activity;

    @Before
    public void setUp() {
        // Signing out first drops any user left signed in before this test.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        activity = Robolectric.buildActivity(ColetarTelefoneActivity.class,
                new Intent(app, ColetarTelefoneActivity.class)).setup().get();
    }

    @Test
    public void refusesEachEmptyFieldThenSavesNameAndNumber() {
        DocumentReference doc = userDocument();
        // The document is created beforehand with uid "x", so the later check of that field shows
        // the save merges the name and number into it instead of replacing it.
        doc.set(Collections.<String, Object>singletonMap("uid", "x"));

        // With both fields empty the name is asked for first; once the name is typed, the number
        // is asked for.
        send();
        assertEquals(app.getString(R.string.por_favor_seu_nome), ShadowToast.getTextOfLatestToast());
        type(R.id.input_user_whatsapp, "Ana");
        send();
        assertEquals(app.getString(R.string.por_favor_numero), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither refusal writes to the document or closes the screen.
        assertNull(doc.get().getResult().get("nome"));

        type(R.id.input_num_whatsapp, "5511999990000");
        send();
        DocumentSnapshot saved = doc.get().getResult();
        assertEquals("Ana", saved.get("nome"));
        assertEquals("5511999990000", saved.get("telefone"));
        assertEquals("x", saved.get("uid"));
        // A successful save sets num_salvo, thanks the user and closes the screen.
        assertTrue(prefs.getBoolean("num_salvo", false));
        assertEquals(app.getString(R.string.obrigado), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineIsRecorded() {
        // Declining sets num_n_informado only and closes without saving a number.
        activity.findViewById(R.id.n_informar).performClick();
        assertTrue(prefs.getBoolean("num_n_informado", false));
        assertFalse(prefs.getBoolean("num_salvo", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDocumentNothingIsMarkedSavedAndWithoutUserSignInOpens() {
        type(R.id.input_user_whatsapp, "Ana");
        type(R.id.input_num_whatsapp, "5511999990000");
        send();
        // No document was created beforehand, so the save leaves none behind and num_salvo stays
        // false.
        assertFalse(userDocument().get().getResult().exists());
        assertFalse(prefs.getBoolean("num_salvo", false));

        // With no user signed in, sending the filled form leads to LoginActivity instead.
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(ColetarTelefoneActivity.class).setup().get();
        type(R.id.input_user_whatsapp, "Ana");
        type(R.id.input_num_whatsapp, "5511999990000");
        send();
        IntroLoginTest.next(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    private DocumentReference userDocument() {
        return FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void send() {
        activity.findViewById(R.id.bt_enviar_telefone).performClick();
        // Lets the Firestore tasks and their callbacks complete on the main looper before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
