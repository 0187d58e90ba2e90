package com.raizlabs.android.dbflow.sql.queriable;

// Stand-in for DBFlow 4's StringQuery: raw SQL whose rows are loaded as models.

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class StringQuery<T> {

    private final Class<T> table;
    private final String query;

    public StringQuery(Class<T> table, String sql) {
        this.table = table;
        this.query = sql;
    }

    public List<T> queryList() {
        return FlowManager.getModelAdapter(table)
                .loadList(FlowManager.getWritableDatabaseForTable(table).rawQuery(query, null));
    }
}
