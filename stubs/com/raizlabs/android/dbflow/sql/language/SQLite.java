package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's SQLite: entry points of the query builder.

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    /**
     * SELECT of the given columns, or of * when none are given.
     */
    public static Select select(IProperty... properties) {
        StringBuilder head = new StringBuilder("SELECT ");
        if (properties.length == 0) {
            head.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) {
                head.append(',');
            }
            head.append(properties[i].getQuery());
        }
        return new Select(head.toString());
    }

    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    public static Delete delete() {
        return new Delete();
    }
}
