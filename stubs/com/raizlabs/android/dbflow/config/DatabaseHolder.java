/*
 * Lookups here are package-private, public in DBFlow.
 */
package com.raizlabs.android.dbflow.config;

// Stand-in for DBFlow 4's DatabaseHolder: the type converters and database definitions of the
// app, registered by a subclass's constructor.

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DatabaseHolder {

    private final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseDefinitions = new LinkedHashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    protected void putTypeConverter(Class<?> clazz, TypeConverter converter) {
        typeConverters.put(clazz, converter);
    }

    protected void putDatabaseDefinition(DatabaseDefinition definition) {
        databaseDefinitions.put(definition.getAssociatedDatabaseClassFile(), definition);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseDefinitions.get(databaseClass);
    }

    /**
     * Returns the first definition, in registration order, holding an adapter for the table, or
     * null when none does.
     */
    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        for (DatabaseDefinition definition : databaseDefinitions.values()) {
            if (definition.getModelAdapterForTable(table) != null) {
                return definition;
            }
        }
        return null;
    }

    Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return databaseDefinitions.values();
    }
}
