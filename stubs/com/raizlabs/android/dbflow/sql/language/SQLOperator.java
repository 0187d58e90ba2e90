package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's SQLOperator: a condition of a WHERE clause.

import java.util.List;

public interface SQLOperator {

    /**
     * Appends the condition to sql, with a ? for each value, and adds those values to args.
     */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
