package br.com.rd.whats_bot.bd.dbFlow;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * Registers the Date converter and the AppDatabase definition. The converter goes in first: the
 * Rule and ContatosRespondidos adapters fetch it while the definition is built.
 */
public final class AppDatabaseHolder extends DatabaseHolder {

    public AppDatabaseHolder() {
        putTypeConverter(Date.class, new DateConverter());
        putDatabaseDefinition(new AppDatabaseDefinition(this));
    }
}
