package com.raizlabs.android.dbflow.annotation;

// Stand-in for DBFlow 4's @PrimaryKey: marks the key field.

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface PrimaryKey {

    boolean autoincrement() default false;
}
