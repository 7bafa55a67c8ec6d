// Stand-in for DBFlow's FlowManager. Instead of generated holders it finds a model's adapter by
// DBFlow's naming (<Model>_Table) and its database by the model's @Table(database = ...).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Each table is created when its model's adapter is first looked up after init, while DBFlow
 * creates every table of a database when that database is created.
 */
public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private FlowManager() {
    }

    /** A second init (a new Application, as in each Robolectric test) closes and forgets the old databases. */
    public static synchronized void init(Context context) {
        for (DatabaseDefinition db : databases.values()) db.close();
        databases.clear();
        adapters.clear();
        FlowManager.context = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<?> adapter = adapters.get(table);
        if (adapter == null) {
            if (context == null) throw new IllegalStateException("Call FlowManager.init(context) first");
            Table t = table.getAnnotation(Table.class);
            if (t == null) throw new IllegalArgumentException(table + " has no @Table");
            DatabaseDefinition db = databases.get(t.database());
            if (db == null) {
                db = new DatabaseDefinition(context, t.database());
                databases.put(t.database(), db);
            }
            try {
                adapter = (ModelAdapter<?>) Class.forName(table.getName() + "_Table", true, table.getClassLoader())
                        .getConstructor(DatabaseDefinition.class).newInstance(db);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No ModelAdapter for " + table, e);
            }
            db.getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(table, adapter);
        }
        return (ModelAdapter<T>) adapter;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getModelAdapter(table).getDatabaseDefinition().getWritableDatabase();
    }
}
