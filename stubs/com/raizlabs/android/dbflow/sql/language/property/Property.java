package com.raizlabs.android.dbflow.sql.language.property;

// Stand-in for DBFlow 4's Property: a column of a model's table, making conditions on it.

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    protected Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getQuery(), "=", convertValue(value));
    }

    public Operator<T> notEq(T value) {
        return new Operator<>(getQuery(), "!=", convertValue(value));
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(getQuery(), ">=", convertValue(value));
    }

    public Operator<T> like(String value) {
        return new Operator<>(getQuery(), " LIKE ", value);
    }

    public OrderBy desc() {
        return new OrderBy(this, false);
    }

    /**
     * The value as stored: booleans are kept as 1 or 0.
     */
    protected Object convertValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }
}
