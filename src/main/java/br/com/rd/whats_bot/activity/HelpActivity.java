package br.com.rd.whats_bot.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.rd.whats_bot.R;

/**
 * Shows the help for adding rules (opened by the rule editor with the action "help_add").
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(getString(R.string.help_title));
    }
}
