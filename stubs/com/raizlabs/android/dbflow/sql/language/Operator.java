// Stand-in for DBFlow's Operator: `column = ?` with the value bound.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public class Operator<T> implements SQLOperator {
    private final String columnName;
    private final T value;

    public Operator(String columnName, T value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        // Only `=` is written; DBFlow's Operator also offers notEq, like, greaterThan and others.
        queryBuilder.append(QueryBuilder.quoteIfNeeded(columnName)).append("=").appendValue(value);
    }
}
