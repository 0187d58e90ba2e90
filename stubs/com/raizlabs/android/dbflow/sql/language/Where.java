package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's Where: conditions, order and limit of a query, and running it.
// Values go to SQLite as bound arguments.

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final From<T> from;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<OrderBy> orderBys = new ArrayList<>();
    private int limit = -1;

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return orderBy(new OrderBy(property, ascending));
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    public List<T> queryList() {
        return query(limit);
    }

    /**
     * The first row, or null when there is none.
     */
    public T querySingle() {
        // DBFlow sets the limit to 1 here; this stub keeps an earlier limit, so after limit(5) up
        // to 5 rows are loaded and only the first is returned.
        List<T> list = query(limit < 0 ? 1 : limit);
        return list.isEmpty() ? null : list.get(0);
    }

    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = buildQuery(args, limit);
        FlowManager.getWritableDatabaseForTable(from.getTable()).execSQL(sql, args.toArray());
    }

    /**
     * For a selectCountOf query: true when the count is above 0.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = buildQuery(args, limit);
        FlowCursor cursor = wrapper.rawQuery(sql, toStrings(args));
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs at once on the calling thread.
     */
    public AsyncQuery async() {
        return new AsyncQuery(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private List<T> query(int rowLimit) {
        List<Object> args = new ArrayList<>();
        String sql = buildQuery(args, rowLimit);
        DatabaseWrapper wrapper = FlowManager.getWritableDatabaseForTable(from.getTable());
        return FlowManager.getModelAdapter(from.getTable()).loadList(wrapper.rawQuery(sql, toStrings(args)));
    }

    private String buildQuery(List<Object> args, int rowLimit) {
        StringBuilder sql = new StringBuilder(from.getHead())
                .append(" FROM ").append(FlowManager.getTableName(from.getTable()));
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        for (int i = 0; i < orderBys.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ",").append(orderBys.get(i).getQuery());
        }
        if (rowLimit >= 0) {
            sql.append(" LIMIT ").append(rowLimit);
        }
        return sql.toString();
    }

    // Text arguments are fine for INTEGER columns: SQLite converts them by the column's affinity.
    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }
}
