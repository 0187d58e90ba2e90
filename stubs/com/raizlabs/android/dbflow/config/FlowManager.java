package com.raizlabs.android.dbflow.config;

// Stand-in for DBFlow 4's FlowManager: holds the app's DatabaseHolder and finds adapters and
// databases in it.

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {

    private static DatabaseHolder databaseHolder;

    /**
     * Closes the databases of an earlier init, then opens the holder's databases with context
     * (each is opened, and created or upgraded, on first use).
     */
    public static synchronized void init(Context context, DatabaseHolder holder) {
        if (databaseHolder != null) {
            for (DatabaseDefinition definition : databaseHolder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        databaseHolder = holder;
        for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
            definition.init(context);
        }
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    /**
     * Only model adapters are searched in this stub, unlike DBFlow, which also looks for model
     * view and query model adapters before failing.
     */
    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        return getModelAdapter(modelClass);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        return getHolder().getDatabase(databaseClass).getWritableDatabase();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    private static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = getHolder().getDatabaseForTable(table);
        if (definition == null) {
            // This stub throws IllegalArgumentException for a table with no database, where DBFlow
            // throws InvalidDBConfiguration.
            throw new IllegalArgumentException("No table registered for " + table.getName());
        }
        return definition;
    }

    private static synchronized DatabaseHolder getHolder() {
        if (databaseHolder == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return databaseHolder;
    }
}
