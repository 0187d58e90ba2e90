package br.com.rd.whats_bot;

import android.app.Application;

import br.com.rd.whats_bot.bd.dbFlow.AppDatabaseHolder;

import com.raizlabs.android.dbflow.config.FlowManager;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the database; an earlier init (e.g. from a previous test) is closed first.
        FlowManager.init(this, new AppDatabaseHolder());
    }
}
