package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's From: a SELECT or DELETE on one table, with no conditions yet.

import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;

import java.util.List;

public class From<T> {

    private final String head;
    private final Class<T> table;

    From(String head, Class<T> table) {
        this.head = head;
        this.table = table;
    }

    String getHead() {
        return head;
    }

    Class<T> getTable() {
        return table;
    }

    public Where<T> where() {
        return new Where<>(this);
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = where();
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public void execute() {
        where().execute();
    }

    public AsyncQuery async() {
        return where().async();
    }
}
