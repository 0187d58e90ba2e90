/*
 * Maps ContatosIgnorados objects to the `ContatosIgnorados` SQLite table through DBFlow. The table
 * has an auto-increment id and a nullable nome text column. The query strings and the bind methods
 * form matched pairs: each bind method fills the ? slots of one query in order, so adding or
 * moving a column means changing both. Saving goes through an AutoIncrementModelSaver. It inserts
 * without the id column when the model's id is not positive, then writes the new row id back
 * through updateAutoIncrement.
 */
package br.com.rd.whats_bot.bd;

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

/**
 * Holds no instance fields of its own. The static Property fields also serve as typed column
 * references for building queries, for example id.eq(5).
 */
public final class ContatosIgnorados_Table extends ModelAdapter<ContatosIgnorados> {

	/** id */
	public static final Property<Long> id = new Property<>(ContatosIgnorados.class, "id");

	/** nome */
	public static final Property<String> nome = new Property<>(ContatosIgnorados.class, "nome");

	/** All columns for ContatosIgnorados table */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, nome};

	public ContatosIgnorados_Table(DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
	}

	@Override
	public final Class<ContatosIgnorados> getModelClass() {
		return ContatosIgnorados.class;
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final ContatosIgnorados newInstance() {
		return new ContatosIgnorados();
	}

	@Override
	public final Property getProperty(String columnName) {
		// quoteIfNeeded wraps a bare name in backticks, so "nome" and "`nome`" reach the same
		// case. Any other name, including a column of another table, throws.
		final String name = QueryBuilder.quoteIfNeeded(columnName);
		switch (name) {
			case "`id`":
				return id;
			case "`nome`":
				return nome;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final String getTableName() {
		return "`ContatosIgnorados`";
	}

	@Override
	public final void updateAutoIncrement(ContatosIgnorados model, Number id) {
		// Receives the row id SQLite assigned on insert. longValue() narrows whatever Number type
		// arrives to the model's long id.
		model.setId(id.longValue());
	}

	@Override
	public final Number getAutoIncrementingId(ContatosIgnorados model) {
		return model.getId();
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		// Returned without backticks, unlike the table name.
		return "id";
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS lets this run against a database that already has the table without
		// failing. AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
		return "CREATE TABLE IF NOT EXISTS `ContatosIgnorados`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nome` TEXT)";
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, ContatosIgnorados model, int start) {
		// Only nome is bound, because the id is left for SQLite to assign. With start 0, nome
		// fills slot 1 of getInsertStatementQuery; with start 1, as bindToStatement passes, it
		// fills slot 2 of getCompiledStatementQuery.
		statement.bindStringOrNull(1 + start, model.getNome());
	}

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, ContatosIgnorados model) {
		// Slots follow getUpdateStatementQuery: 1 sets id to its own value, 2 is nome and 3 is the
		// WHERE id, so the row keeps its id.
		statement.bindLong(1, model.getId());
		statement.bindStringOrNull(2, model.getNome());
		statement.bindLong(3, model.getId());
	}

	@Override
	public final void bindToDeleteStatement(DatabaseStatement statement, ContatosIgnorados model) {
		statement.bindLong(1, model.getId());
	}

	@Override
	public final boolean exists(ContatosIgnorados model, DatabaseWrapper wrapper) {
		// An id of 0, the default for a new object, or a negative id counts as absent without
		// running a query. Otherwise a COUNT on the primary key decides whether a save updates or
		// inserts.
		return model.getId() > 0 && SQLite.selectCountOf()
		.from(ContatosIgnorados.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(ContatosIgnorados model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(id.eq(model.getId()));
		return clause;
	}

	@Override
	public final void bindToInsertValues(ContentValues values, ContatosIgnorados model) {
		values.put("`nome`", model.getNome());
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, ContatosIgnorados model) {
		// The id goes in first and the shared columns are added after it; keys keep their
		// backticks to match the column names.
		contentValues.put("`id`", model.getId());
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, ContatosIgnorados model) {
		statement.bindLong(1, model.getId());
		// The id fills slot 1, and start 1 shifts nome to slot 2, matching the two placeholders of
		// getCompiledStatementQuery.
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final void loadFromCursor(FlowCursor cursor, ContatosIgnorados model) {
		// A missing or NULL column falls back to 0 for id and null for nome.
		model.setId(cursor.getLongOrDefault("id"));
		model.setNome(cursor.getStringOrDefault("nome"));
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `ContatosIgnorados`(`nome`) VALUES (?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `ContatosIgnorados` SET `id`=?,`nome`=? WHERE `id`=?";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `ContatosIgnorados`(`id`,`nome`) VALUES (?,?)";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `ContatosIgnorados` WHERE `id`=?";
	}

	@Override
	public final ModelSaver<ContatosIgnorados> createSingleModelSaver() {
		return new AutoIncrementModelSaver<>();
	}
}
