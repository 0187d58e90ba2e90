package com.raizlabs.android.dbflow.sql.language.property;

// Stand-in for DBFlow 4's IProperty: a column that can be selected or ordered by.

public interface IProperty {

    /**
     * The column name as written in SQL, in backticks.
     */
    String getQuery();
}
