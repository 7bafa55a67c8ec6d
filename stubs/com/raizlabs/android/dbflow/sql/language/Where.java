// Stand-in for DBFlow's Where: runs the query on the table's database with every value bound
// and loads rows through the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.language;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions;
    private final List<OrderBy> orderBys = new ArrayList<>();

    Where(From<T> from, OperatorGroup conditions) {
        this.from = from;
        this.conditions = conditions;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public List<T> queryList() {
        return load("");
    }

    public T querySingle() {
        List<T> list = load(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** As in DBFlow: true when the first column of the first row is above 0 (the count, for selectCountOf). */
    public boolean hasData(DatabaseWrapper wrapper) {
        try (FlowCursor cursor = query(wrapper, FlowManager.getModelAdapter(from.table), "")) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }

    private List<T> load(String limit) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = query(adapter.getDatabaseDefinition().getWritableDatabase(), adapter, limit)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    private FlowCursor query(DatabaseWrapper wrapper, ModelAdapter<T> adapter, String limit) {
        QueryBuilder q = new QueryBuilder().append("SELECT ").append(from.select.columns)
                .append(" FROM ").append(adapter.getTableName());
        if (!conditions.isEmpty()) {
            q.append(" WHERE ");
            conditions.appendConditionToQuery(q);
        }
        if (!orderBys.isEmpty()) q.append(" ORDER BY ").append(TextUtils.join(",", orderBys));
        q.append(limit);
        return wrapper.rawQuery(q.toString(), q.getArgs());
    }
}
