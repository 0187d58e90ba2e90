/*
 * Maps RuleContacts objects to the RuleContacts SQLite table through DBFlow's ModelAdapter
 * contract. The Property fields name the columns for typed queries, and the bind methods fill the
 * placeholders of the insert, update and delete strings at the bottom. Slot numbers in the bind
 * methods must stay in step with those strings. An insert leaves id out so SQLite assigns it, and
 * updateAutoIncrement then copies the new key back into the model. The rule_id column links each
 * contact to a Rule: saving writes the Rule first, and reading a row loads the Rule with a second
 * query.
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

public final class RuleContacts_Table extends ModelAdapter<RuleContacts> {

    /**
     * Primary Key
     */
    public static final Property<Long> id = new Property<Long>(RuleContacts.class, "id");

    public static final Property<String> nome = new Property<String>(RuleContacts.class, "nome");

    public static final Property<String> numero = new Property<String>(RuleContacts.class, "numero");

    public static final Property<Integer> type = new Property<Integer>(RuleContacts.class, "type");

    /**
     * This is the foreign-key column that holds the owning Rule's id. Rule.getContatos filters on
     * it.
     */
    public static final Property<Long> rule_id = new Property<Long>(RuleContacts.class, "rule_id");

    /**
     * Lists the columns in table order, for queries that select all columns.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, nome, numero, type, rule_id};

    public RuleContacts_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<RuleContacts> getModelClass() {
        return RuleContacts.class;
    }

    @Override
    public final RuleContacts newInstance() {
        return new RuleContacts();
    }

    @Override
    public final Property getProperty(String name) {
        // Adds backticks when they are missing, so both numero and the quoted form reach the same
        // case. Any other name throws instead of returning null.
        name = QueryBuilder.quoteIfNeeded(name);

        switch (name) {
            case "`id`":
                return id;
            case "`nome`":
                return nome;
            case "`numero`":
                return numero;
            case "`type`":
                return type;
            case "`rule_id`":
                return rule_id;

            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(RuleContacts model, Number id) {
        // Called after an insert with the new row id. The value arrives as a Number and is
        // narrowed with longValue.
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(RuleContacts model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ModelSaver<RuleContacts> createSingleModelSaver() {
        // Chooses the autoincrement save path, which is what leads DBFlow to call
        // updateAutoIncrement after an insert.
        return new AutoIncrementModelSaver<RuleContacts>();
    }

    @Override
    public final String getTableName() {
        return "`RuleContacts`";
    }

    @Override
    public final void saveForeignKeys(RuleContacts model, DatabaseWrapper wrapper) {
        // Saves the parent Rule first so that it has an id before rule_id is bound. A Rule that is
        // new gets its id during this save.
        if(model.getRule() != null){
            model.getRule().save(wrapper);
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RuleContacts model) {

        // Keys are the backtick-quoted column names. id is left out so that an insert lets SQLite
        // pick it.
        values.put("`nome`", model.getNome());
        values.put("`numero`", model.getNumero());
        values.put("`type`", model.getType());
        // A missing Rule is stored as NULL. When the row is read back, NULL causes loadFromCursor
        // to set the rule to null.
        if (model.getRule() != null) {
            values.put("`rule_id`", model.getRule().getId());
        } else {
            values.putNull("`rule_id`");
        }

    }

    @Override
    public final void bindToContentValues(ContentValues values, RuleContacts model) {
        // This is the same set of values as for an insert, plus the primary key.
        values.put("`id`", model.getId());

        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RuleContacts model, int start) {
        // Slots are shifted by start. With start 0 they fill the plain insert as slots 1 to 4.
        // With start 1, as bindToStatement passes, they fill slots 2 to 5 after id.
        statement.bindStringOrNull(1 + start, model.getNome());
        statement.bindStringOrNull(2 + start, model.getNumero());
        statement.bindLong(3 + start, model.getType());
        if (model.getRule() != null) {
            statement.bindNumberOrNull(4 + start, model.getRule().getId());
        } else {
            statement.bindNull(4 + start);
        }
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RuleContacts model) {
        // Puts id in slot 1 of the compiled insert. That is why bindToInsertStatement is called
        // with start 1.
        statement.bindLong(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RuleContacts model) {
        // The update string has six placeholders. id appears twice: in slot 1 it is assigned in
        // SET, and in slot 6 it is used by WHERE to pick the row.
        statement.bindLong(1, model.getId());
        statement.bindStringOrNull(2, model.getNome());
        statement.bindStringOrNull(3, model.getNumero());
        statement.bindLong(4, model.getType());
        if (model.getRule() != null) {
            statement.bindNumberOrNull(5, model.getRule().getId());
        } else {
            statement.bindNull(5);
        }
        statement.bindLong(6, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RuleContacts model) {
        statement.bindLong(1, model.getId());
    }

    @Override
    public final String getCreationQuery() {
        // Rows only reference the Rule table by id, and deleting a Rule takes no action on its
        // contacts. The Rule table name comes from FlowManager rather than being written out here.
        return "CREATE TABLE IF NOT EXISTS `RuleContacts`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nome` TEXT, `numero` TEXT, `type` INTEGER, `rule_id` INTEGER, FOREIGN KEY(`rule_id`) REFERENCES " + FlowManager.getTableName(Rule.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, RuleContacts model) {

        // The OrDefault getters fall back to a default when the column is absent or NULL.
        model.setId(cursor.getLongOrDefault("id"));
        model.setNome(cursor.getStringOrDefault("nome"));
        model.setNumero(cursor.getStringOrDefault("numero"));
        model.setType(cursor.getIntOrDefault("type"));

        // Returns -1 when the cursor's projection lacks rule_id, and that case also leaves the
        // rule null. If no Rule has the stored id, querySingle yields null.
        int index_rule_id = cursor.getColumnIndex("rule_id");
        if (index_rule_id != -1 && !cursor.isNull(index_rule_id)) {
            model.setRule(SQLite.select()
                    .from(Rule.class).where()
                    .and(Rule_Table.id.eq(cursor.getLong(index_rule_id)))
                    .querySingle());
        } else {
            model.setRule(null);
        }
    }

    @Override
    public final boolean exists(RuleContacts model, DatabaseWrapper wrapper) {
        // An id of 0 or less means the row was never saved, so the method returns false without
        // running a query. Otherwise it runs a count of rows with this primary key.
        return model.getId() > 0 && SQLite.selectCountOf()
                .from(RuleContacts.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RuleContacts model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RuleContacts`(`nome`,`numero`,`type`,`rule_id`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // SET also writes id. The value bound there is the same one that WHERE matches, so the key
        // does not change.
        return "UPDATE `RuleContacts` SET `id`=?,`nome`=?,`numero`=?,`type`=?,`rule_id`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RuleContacts` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Unlike the insert string above, this one includes id, for models that already carry a
        // key.
        return "INSERT INTO `RuleContacts`(`id`,`nome`,`numero`,`type`,`rule_id`) VALUES (?,?,?,?,?)";
    }
}
