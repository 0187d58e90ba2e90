package com.raizlabs.android.dbflow.annotation;

// Stand-in for DBFlow 4's @Column: marks a field stored as a column.

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Column {
}
