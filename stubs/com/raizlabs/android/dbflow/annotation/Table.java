package com.raizlabs.android.dbflow.annotation;

// Stand-in for DBFlow 4's @Table: marks a model class and names its database class.

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Table {

    Class<?> database();
}
