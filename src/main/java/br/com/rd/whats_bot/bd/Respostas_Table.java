/*
 * Maps Respostas objects to the `Respostas` table. The linked Rule is stored only as its id, in a
 * rule_id foreign key column. On a write, saveForeignKeys saves the Rule so it carries an id, and
 * the bind methods then put that id, or NULL when no Rule is set, into rule_id. On a read, a
 * second query loads the whole Rule by that id. As in the other table adapters, each bind method
 * fills the ? slots of its paired query in column order.
 */
package br.com.rd.whats_bot.bd;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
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

public final class Respostas_Table extends ModelAdapter<Respostas> {

	/** id */
	public static final Property<Long> id = new Property<>(Respostas.class, "id");

	/** resposta */
	public static final Property<String> resposta = new Property<>(Respostas.class, "resposta");

	/** rule_id */
	public static final Property<Long> rule_id = new Property<>(Respostas.class, "rule_id");

	/** All columns for Respostas table */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, resposta, rule_id};

	public Respostas_Table(DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
	}

	@Override
	public final Class<Respostas> getModelClass() {
		return Respostas.class;
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final Respostas newInstance() {
		return new Respostas();
	}

	@Override
	public final Property getProperty(String columnName) {
		// Backtick quoting makes bare and quoted names reach the same case. Any other column name
		// throws.
		final String name = QueryBuilder.quoteIfNeeded(columnName);
		switch (name) {
			case "`id`":
				return id;
			case "`resposta`":
				return resposta;
			case "`rule_id`":
				return rule_id;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final String getTableName() {
		return "`Respostas`";
	}

	@Override
	public final void updateAutoIncrement(Respostas model, Number id) {
		model.setId(id.longValue());
	}

	@Override
	public final Number getAutoIncrementingId(Respostas model) {
		return model.getId();
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final String getCreationQuery() {
		// The Rule table name comes from FlowManager when this string is built rather than being
		// written in. NO ACTION on update and delete means changing or removing a Rule leaves
		// existing rule_id values as they are.
		return "CREATE TABLE IF NOT EXISTS `Respostas`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `resposta` TEXT, `rule_id` INTEGER, FOREIGN KEY(`rule_id`) REFERENCES " + FlowManager.getTableName(Rule.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, Respostas model, int start) {
		// With start 0, resposta fills slot 1 and rule_id slot 2 of getInsertStatementQuery. The
		// Rule's id is bound as it stands at bind time; only a null Rule gives NULL.
		statement.bindStringOrNull(1 + start, model.getResposta());
		if (model.getRule() != null) {
			statement.bindNumberOrNull(2 + start, model.getRule().getId());
		} else {
			statement.bindNull(2 + start);
		}
	}

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, Respostas model) {
		// Four slots: 1 rewrites id with its own value, 2 is resposta, 3 is rule_id or NULL, and 4
		// is the WHERE id.
		statement.bindLong(1, model.getId());
		statement.bindStringOrNull(2, model.getResposta());
		if (model.getRule() != null) {
			statement.bindNumberOrNull(3, model.getRule().getId());
		} else {
			statement.bindNull(3);
		}
		statement.bindLong(4, model.getId());
	}

	@Override
	public final void bindToDeleteStatement(DatabaseStatement statement, Respostas model) {
		statement.bindLong(1, model.getId());
	}

	@Override
	public final boolean exists(Respostas model, DatabaseWrapper wrapper) {
		// Ids of 0 or below count as absent without a query; otherwise a COUNT on id decides
		// between update and insert.
		return model.getId() > 0 && SQLite.selectCountOf()
		.from(Respostas.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(Respostas model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(id.eq(model.getId()));
		return clause;
	}

	@Override
	public final void bindToInsertValues(ContentValues values, Respostas model) {
		values.put("`resposta`", model.getResposta());
		// Mirrors the statement binder: the Rule's id when a Rule is set, an explicit NULL
		// otherwise.
		if (model.getRule() != null) {
			values.put("`rule_id`", model.getRule().getId());
		} else {
			values.putNull("`rule_id`");
		}
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, Respostas model) {
		// The id goes in first, then resposta and rule_id.
		contentValues.put("`id`", model.getId());
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, Respostas model) {
		statement.bindLong(1, model.getId());
		// The id fills slot 1, and start 1 shifts resposta and rule_id to slots 2 and 3 of
		// getCompiledStatementQuery.
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final void loadFromCursor(FlowCursor cursor, Respostas model) {
		model.setId(cursor.getLongOrDefault("id"));
		// A missing or NULL resposta comes back as null, and a missing id as 0.
		model.setResposta(cursor.getStringOrDefault("resposta"));
		final int indexrule_id = cursor.getColumnIndex("rule_id");
		if (indexrule_id != -1 && !cursor.isNull(indexrule_id)) {
			// Runs one extra SELECT for each row with a non-null rule_id, so loading n Respostas
			// can issue n more queries. If no Rule has that id, querySingle yields null and the
			// model ends up with no Rule.
			model.setRule(SQLite.select().from(Rule.class).where().and(Rule_Table.id.eq(cursor.getLong(indexrule_id))).querySingle());
		} else {
			// A missing rule_id column and a stored NULL both leave the model without a Rule.
			model.setRule(null);
		}
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `Respostas`(`resposta`,`rule_id`) VALUES (?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `Respostas`(`id`,`resposta`,`rule_id`) VALUES (?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `Respostas` SET `id`=?,`resposta`=?,`rule_id`=? WHERE `id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `Respostas` WHERE `id`=?";
	}

	@Override
	public final void saveForeignKeys(Respostas model, DatabaseWrapper wrapper) {
		if (model.getRule() != null) {
			// Saves the linked Rule through the same wrapper so it has an id before rule_id is
			// bound. A null Rule skips this step.
			model.getRule().save(wrapper);
		}
	}

	@Override
	public final ModelSaver<Respostas> createSingleModelSaver() {
		return new AutoIncrementModelSaver<>();
	}
}
