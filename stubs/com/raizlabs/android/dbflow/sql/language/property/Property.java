// Stand-in for DBFlow's Property: a table column that gives conditions and orderings.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

public class Property<T> implements IProperty {
    private final String columnName;

    /**
     * The table argument is ignored, while DBFlow's Property keeps it and returns it from
     * getTable().
     */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(columnName, value);
    }

    public OrderBy desc() {
        return new OrderBy(QueryBuilder.quoteIfNeeded(columnName) + " DESC");
    }
}
