/*
 * Gives DBFlow the table adapters, migrations, name and version of AppDatabase, with the name and
 * version taken from AppDatabase's constants. Migrations are registered for versions 2, 3 and 4.
 */
package br.com.rd.whats_bot.bd.dbFlow;

import br.com.rd.whats_bot.bd.ContatosIgnorados_Table;
import br.com.rd.whats_bot.bd.ContatosRespondidos_Table;
import br.com.rd.whats_bot.bd.Respostas_Table;
import br.com.rd.whats_bot.bd.RuleContacts_Table;
import br.com.rd.whats_bot.bd.Rule_Table;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * The AppDatabase database: its five tables and its migrations. Rule comes first, since the
 * tables created after it reference it.
 */
public final class AppDatabaseDefinition extends DatabaseDefinition {

    public AppDatabaseDefinition(DatabaseHolder holder) {
        // Rule_Table and ContatosRespondidos_Table also receive the holder, from which they read
        // the Date converter while being constructed.
        addModelAdapter(new Rule_Table(holder, this));
        addModelAdapter(new Respostas_Table(this));
        addModelAdapter(new RuleContacts_Table(this));
        addModelAdapter(new ContatosIgnorados_Table(this));
        addModelAdapter(new ContatosRespondidos_Table(holder, this));
        // Each migration is tied to the database version number passed with it.
        addMigration(2, new AppDatabase.Migration2());
        addMigration(3, new AppDatabase.Migration3());
        addMigration(4, new AppDatabase.Migration4());
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return AppDatabase.class;
    }

    @Override
    public String getDatabaseName() {
        return AppDatabase.NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return AppDatabase.VERSION;
    }
}
