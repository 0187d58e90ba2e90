/*
 * Tests of the launch path: WellcomeActivity's intro slides, the contacts permission request,
 * LoginActivity's policy check and Firebase sign-in, and the routing on later launches, which
 * depends on the "firt_open" preference and on whether a Firebase user exists. Another test checks
 * that starting WellcomeActivity rewrites stored data once: apostrophes are removed from contact
 * names, DialogFlow tokens are trimmed and a rule with a short token is deactivated. The static
 * helpers next and reload are also used by MainActivityTest.
 */
package br.com.rd.whats_bot.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.bd.ContatosIgnorados;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.bd.Rule_Table;
import br.com.rd.whats_bot.fragment.FragmentWellcome;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** The intro on first start, sign-in, and later starts. */
@RunWith(RobolectricTestRunner.class)
public class IntroLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private Intent launcher;

    @Before
    public void setUp() {
        // Signing out first stops a user left over from another test from sending the intro
        // straight to MainActivity.
        FirebaseAuth.getInstance().signOut();
        // Each WellcomeActivity is built with the package's launch intent, as when started from
        // the home screen.
        launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstStartWalksIntroToSignInAndMainThenLaterStartGoesStraightOn() {
        WellcomeActivity intro = Robolectric.buildActivity(WellcomeActivity.class, launcher).setup().get();
        // On a first launch nothing else is started and the intro stays on its first slide.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(slide(intro) instanceof FragmentWellcome);
        // The first "Próximo" moves from the welcome slide to the contacts slide.
        clickNext(intro);
        // the contacts slide asks for its permission before it is left
        clickNext(intro);
        PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // This takes the permission dialog's intent off the queue, so later calls to next see the
        // screen the app itself launched.
        shadowOf(intro).getNextStartedActivity(); // the system's permission dialog
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(slide(intro) instanceof br.com.rd.whats_bot.fragment.Fragment);
        slide(intro).getView().findViewById(R.id.bt_comecar).performClick();
        // "firt_open" records that the intro was finished. The relaunch at the end of the test
        // goes to MainActivity without showing it.
        assertTrue(prefs.getBoolean("firt_open", false));
        assertTrue(intro.isFinishing());
        Intent toLogin = next(intro, LoginActivity.class);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // Without the policy checkbox ticked, sign-in only shows a toast. No user is created and
        // nothing is started.
        login.findViewById(R.id.email_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_aceite_politica), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.politica)).performClick();
        login.findViewById(R.id.email_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        // The user's document in the "users" collection is read back by uid to check that sign-in
        // stored it.
        DocumentSnapshot doc = FirebaseFirestore.getInstance().collection("users").document(user.getUid()).get().getResult();
        assertEquals(user.getUid(), doc.get("uid"));
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());

        // A second launch with "firt_open" set and a user signed in goes straight to MainActivity
        // and closes the intro.
        WellcomeActivity again = Robolectric.buildActivity(WellcomeActivity.class, launcher).setup().get();
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void laterStartWithoutUserSignsInAndIntroEndWithUserSkipsSignIn() {
        // With the intro already finished but no user signed in, the launch goes to LoginActivity.
        prefs.edit().putBoolean("firt_open", true).apply();
        next(Robolectric.buildActivity(WellcomeActivity.class, launcher).setup().get(), LoginActivity.class);

        prefs.edit().putBoolean("firt_open", false).apply();
        // A user is signed in before the intro ends, so finishing it skips LoginActivity.
        FirebaseAuth.getInstance().signInAnonymously();
        WellcomeActivity intro = Robolectric.buildActivity(WellcomeActivity.class, launcher).setup().get();
        clickNext(intro);
        clickNext(intro);
        // a refused permission still leaves the slide
        PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // The refusal is fed back directly. The slide change still happens, so the start button
        // can be clicked next.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        slide(intro).getView().findViewById(R.id.bt_comecar).performClick();
        next(intro, MainActivity.class);
    }

    @Test
    public void storedDataIsFixedOnceOnStart() {
        // An apostrophe in a stored name is what the first launch is expected to strip.
        new ContatosIgnorados("D'Ana").save();
        // The valid token is 32 characters plus a trailing space. The short one has 29 characters
        // and must end up inactive.
        Rule valid = dialogFlowRule("abcdefghijklmnopqrstuvwxyz012345 ");
        Rule shortToken = dialogFlowRule("abcdefghijklmnopqrstuvwxyz012");
        new RuleContacts("O'Neil", "5511999990000", valid).save();

        // The first launch removes apostrophes from ignored and rule contacts and trims the token
        // to its 32 characters, keeping that rule active while the 29-character one is
        // deactivated.
        Robolectric.buildActivity(WellcomeActivity.class, launcher).setup();
        assertEquals("DAna", SQLite.select().from(ContatosIgnorados.class).queryList().get(0).getNome());
        assertEquals("ONeil", valid.getContatos().get(0).getNome());
        Rule fixed = reload(valid);
        assertEquals("abcdefghijklmnopqrstuvwxyz012345", fixed.getTokenDialogFlow());
        assertTrue(fixed.isActive());
        assertFalse(reload(shortToken).isActive());

        // A name saved after the first fix keeps its apostrophe on the next launch, so the rewrite
        // runs only once.
        new ContatosIgnorados("B'ia").save();
        Robolectric.buildActivity(WellcomeActivity.class, launcher).setup();
        // This row is read as the second one, after the already fixed "DAna".
        assertEquals("B'ia", SQLite.select().from(ContatosIgnorados.class).queryList().get(1).getNome());
    }

    /**
     * Saves an active rule of type 1 named "IA" that carries the given DialogFlow token.
     */
    private static Rule dialogFlowRule(String token) {
        Rule rule = new Rule();
        rule.setName("IA");
        rule.setTipoRegra(1);
        rule.setTokenDialogFlow(token);
        rule.setActive(true);
        rule.save();
        return rule;
    }

    /**
     * Reads the row again by id, so assertions see what is stored rather than the in-memory
     * object.
     */
    static Rule reload(Rule rule) {
        return SQLite.select().from(Rule.class).where(Rule_Table.id.eq(rule.getId())).querySingle();
    }

    private static Fragment slide(WellcomeActivity intro) {
        // The first fragment in the support manager is taken as the slide currently shown.
        return intro.getSupportFragmentManager().getFragments().get(0);
    }

    private static void clickNext(Activity activity) {
        // The button is found by its visible text. The looper is then idled so the slide change
        // and any posted work run before the next assertion.
        findButton(activity.getWindow().getDecorView(), "Próximo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search of the view tree. It returns the first Button whose text equals the
     * given text, or null if none matches.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Intent next(Activity from, Class<? extends Activity> to) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check launches
        // in order. An empty queue fails with the expected class name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + to.getSimpleName(), intent);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
