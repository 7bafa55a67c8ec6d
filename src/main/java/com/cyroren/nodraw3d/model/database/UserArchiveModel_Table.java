/*
 * Maps UserArchiveModel objects to rows of the `UserArchiveModel` SQLite table through DBFlow's
 * ModelAdapter contract, with four integer columns keyed by an auto-increment `id`. DBFlow calls
 * the query-string methods to prepare statements and the matching bind methods to fill their
 * placeholders, so each bind method must follow its query's column order. New rows leave `id` out
 * so SQLite assigns it, and the saver writes the assigned key back into the model through
 * updateAutoIncrement.
 */
package com.cyroren.nodraw3d.model.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class UserArchiveModel_Table extends ModelAdapter<UserArchiveModel> {
  public static final Property<Integer> id = new Property<Integer>(UserArchiveModel.class, "id");

  public static final Property<Integer> mapId = new Property<Integer>(UserArchiveModel.class, "mapId");

  public static final Property<Integer> archiveId = new Property<Integer>(UserArchiveModel.class, "archiveId");

  public static final Property<Long> time = new Property<Long>(UserArchiveModel.class, "time");

  /**
   * Kept in the same order as the columns in the creation query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,mapId,archiveId,time};

  public UserArchiveModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserArchiveModel> getModelClass() {
    return UserArchiveModel.class;
  }

  @Override
  public final UserArchiveModel newInstance() {
    return new UserArchiveModel();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded backticks a bare name, so both "mapId" and "`mapId`" reach the same case; any
    // name outside these four columns throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`mapId`": {
        return mapId;
      }
      case "`archiveId`": {
        return archiveId;
      }
      case "`time`": {
        return time;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(UserArchiveModel model, Number id) {
    // The row id arrives as a Number and is narrowed with intValue, because the model stores an
    // int.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(UserArchiveModel model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // `id` INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite hand out increasing keys that are not
    // reused after deletes.
    return "CREATE TABLE IF NOT EXISTS `UserArchiveModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mapId` INTEGER, `archiveId` INTEGER, `time` INTEGER)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement, UserArchiveModel model,
                                    int start) {
    // Placeholders are shifted by start: the id-less insert passes 0, filling positions 1 to 3,
    // while bindToStatement passes 1 so these land on 2 to 4 after `id`.
    databaseStatement.bindLong(1 + start, model.getMapId());
    databaseStatement.bindLong(2 + start, model.getArchiveId());
    databaseStatement.bindLong(3 + start, model.getTime());
  }

  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement, UserArchiveModel model) {
    databaseStatement.bindLong(1, model.getId());
    // Matches getCompiledStatementQuery, whose four placeholders begin with `id`.
    bindToInsertStatement(databaseStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement,
                                    UserArchiveModel model) {
    // The update query has five placeholders, four SET values then the WHERE key, so the current
    // id is bound twice and the row keeps its key.
    databaseStatement.bindLong(1, model.getId());
    databaseStatement.bindLong(2, model.getMapId());
    databaseStatement.bindLong(3, model.getArchiveId());
    databaseStatement.bindLong(4, model.getTime());
  databaseStatement.bindLong(5, model.getId());
}

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement,
                                    UserArchiveModel model) {
    // Position 1 is the only placeholder in the delete query.
    databaseStatement.bindLong(1, model.getId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserArchiveModel model) {
    // Keys carry backticks to match the quoted column names, and `id` is left out so an insert
    // lets SQLite pick it.
    values.put("`mapId`", model.getMapId());
    values.put("`archiveId`", model.getArchiveId());
    values.put("`time`", model.getTime());
  }

  @Override
  public final void bindToContentValues(ContentValues values, UserArchiveModel model) {
    // bindToContentValues adds `id` first, for writes that target an existing key.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserArchiveModel model) {
    // The OrDefault reads fall back to a default value instead of failing when a column is absent
    // or null.
    model.setId(cursor.getIntOrDefault("id"));
    model.setMapId(cursor.getIntOrDefault("mapId"));
    model.setArchiveId(cursor.getIntOrDefault("archiveId"));
    model.setTime(cursor.getLongOrDefault("time"));
  }

  @Override
  public final boolean exists(UserArchiveModel model, DatabaseWrapper wrapper) {
    // An id of 0 or less is treated as never saved and short-circuits before any query; otherwise
    // a count query on the primary key decides.
    return model.getId() > 0
    && SQLite.selectCountOf()
    .from(UserArchiveModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserArchiveModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is the single `id` column, so the clause holds one equality.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `UserArchiveModel`(`mapId`,`archiveId`,`time`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserArchiveModel`(`id`,`mapId`,`archiveId`,`time`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `UserArchiveModel` SET `id`=?,`mapId`=?,`archiveId`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserArchiveModel` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`UserArchiveModel`";
  }

  @Override
  public final ModelSaver<UserArchiveModel> createSingleModelSaver() {
    // AutoIncrementModelSaver reads the id through getAutoIncrementingId to choose between the
    // id-less insert and the full one.
    return new AutoIncrementModelSaver<UserArchiveModel>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }
}
