/*
 * Intro slide whose only control is the start button. A click writes FIRST_OPEN as true to the
 * app's private preferences file named after the package, the same file MainActivity uses. It then
 * picks the next screen by whether FirebaseAuth already has a current user, and finishes the
 * hosting activity so Back does not return to the intro.
 */
package br.com.rd.whats_bot.fragment;

import agency.tango.materialintroscreen.SlideFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.activity.LoginActivity;
import br.com.rd.whats_bot.activity.MainActivity;
import br.com.rd.whats_bot.utils.Constants;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Last slide of the intro screen. Its button marks the intro as seen and leads on to the main
 * screen, or to sign-in when nobody is signed in.
 */
public class Fragment extends SlideFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_comecar, container, false);
        view.findViewById(R.id.bt_comecar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The click can arrive after the fragment is detached; then nothing is saved or
                // opened.
                if (activity == null) return;
                // apply updates the in-memory preferences at once, so the next screen already sees
                // FIRST_OPEN even before the write reaches disk.
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean(Constants.FIRST_OPEN, true).apply();
                // A user who signed in earlier skips the login screen.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                } else {
                    startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
                }
                activity.finish();
            }
        });
        return view;
    }

    /**
     * Both colour methods return resource ids, not ARGB values.
     */
    @Override
    public int backgroundColor() {
        return R.color.primaryColor;
    }

    @Override
    public int buttonsColor() {
        return R.color.primaryDarkColor;
    }
}
