package com.raizlabs.android.dbflow.sql;

// Stand-in for DBFlow 4's QueryBuilder: only the quoting of names.

public class QueryBuilder {

    /**
     * Wraps a bare name in backticks; a name already in backticks is returned as it is.
     */
    public static String quoteIfNeeded(String name) {
        if (name != null && !(name.startsWith("`") && name.endsWith("`") && name.length() > 1)) {
            return "`" + name + "`";
        }
        return name;
    }
}
