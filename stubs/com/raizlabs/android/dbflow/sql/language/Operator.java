package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's Operator: one column compared with one value.

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String column;
    private final String operation;
    private final Object value;

    /**
     * column is the quoted name, operation the SQL between column and value (e.g. "=", " LIKE "),
     * value the value as stored (already converted), or null.
     */
    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(column).append(operation);
        // A null value is written as the literal NULL, so `id`=NULL matches no row.
        if (value == null) {
            sql.append("NULL");
        } else {
            sql.append('?');
            args.add(value);
        }
    }
}
