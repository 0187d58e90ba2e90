package com.raizlabs.android.dbflow.sql.language;

// Stand-in for DBFlow 4's Delete: the start of a DELETE.

public class Delete {

    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
