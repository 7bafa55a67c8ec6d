// Stand-in for DBFlow's ModelSaver: save (update if the row exists, else insert) and delete,
// through the statements and binders of the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class ModelSaver<T> {
    private ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }

    public synchronized boolean save(T model, DatabaseWrapper wrapper) {
        boolean exists = modelAdapter.exists(model, wrapper);
        if (exists) exists = update(model, wrapper);
        if (!exists) exists = insert(model, wrapper) > -1;
        return exists;
    }

    /** Returns the new row id, or -1. */
    public abstract long insert(T model, DatabaseWrapper wrapper);

    private boolean update(T model, DatabaseWrapper wrapper) {
        try (DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getUpdateStatementQuery())) {
            modelAdapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() != 0;
        }
    }

    /** As in DBFlow, the model's auto-increment id is reset to 0 afterwards. */
    public synchronized boolean delete(T model, DatabaseWrapper wrapper) {
        boolean success;
        try (DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getDeleteStatementQuery())) {
            modelAdapter.bindToDeleteStatement(statement, model);
            success = statement.executeUpdateDelete() != 0;
        }
        modelAdapter.updateAutoIncrement(model, 0);
        return success;
    }
}
