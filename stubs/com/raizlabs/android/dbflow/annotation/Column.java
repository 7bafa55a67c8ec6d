// Stand-in for DBFlow's @Column. A marker only: the table's ModelAdapter holds the SQL.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Column {
}
