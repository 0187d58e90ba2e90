/*
 * Maps ContatosRespondidos objects to the `ContatosRespondidos` table: an auto-increment id plus
 * date, mensagem, respostas, contato and a test flag. A Date is turned into a number by the
 * DateConverter that the DatabaseHolder registers for Date. The instance methods use that
 * converter directly, and the static date property reaches it through FlowManager. Each bind
 * method fills the ? slots of its paired query in column order, and loadFromCursor reverses the
 * mapping. A column change must therefore touch the creation query, every query string, the bind
 * methods and loadFromCursor together.
 */
package br.com.rd.whats_bot.bd;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class ContatosRespondidos_Table extends ModelAdapter<ContatosRespondidos> {

	/** id */
	public static final Property<Long> id = new Property<>(ContatosRespondidos.class, "id");

	/** date */
	public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<>(ContatosRespondidos.class,
			"date", true,
			new TypeConvertedProperty.TypeConverterGetter() {
				@Override
				public TypeConverter getTypeConverter(Class<?> modelClass) {
					// A static field cannot hold the instance's converter, so this looks up the
					// registered adapter for the model class and reads its field. It only works
					// once FlowManager has built that adapter.
					return ((ContatosRespondidos_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
				}
			});

	/** mensagem */
	public static final Property<String> mensagem = new Property<>(ContatosRespondidos.class, "mensagem");

	/** respostas */
	public static final Property<String> respostas = new Property<>(ContatosRespondidos.class, "respostas");

	/** contato */
	public static final Property<String> contato = new Property<>(ContatosRespondidos.class, "contato");

	/** test */
	public static final Property<Boolean> test = new Property<>(ContatosRespondidos.class, "test");

	/** All columns for ContatosRespondidos table */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, date, mensagem, respostas, contato, test};

	/**
	 * Set once in the constructor; every date read and write in this adapter goes through it.
	 */
	private final DateConverter global_typeConverterDateConverter;

	public ContatosRespondidos_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
		// The cast requires the converter registered for Date to be a DateConverter; any other
		// type there throws ClassCastException when the adapter is built.
		global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
	}

	@Override
	public final Class<ContatosRespondidos> getModelClass() {
		return ContatosRespondidos.class;
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final ContatosRespondidos newInstance() {
		return new ContatosRespondidos();
	}

	@Override
	public final Property getProperty(String columnName) {
		// Backtick quoting makes bare and quoted names match the same case. Unknown names throw.
		final String name = QueryBuilder.quoteIfNeeded(columnName);
		switch (name) {
			case "`id`":
				return id;
			case "`date`":
				return date;
			case "`mensagem`":
				return mensagem;
			case "`respostas`":
				return respostas;
			case "`contato`":
				return contato;
			case "`test`":
				return test;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final String getTableName() {
		return "`ContatosRespondidos`";
	}

	@Override
	public final void updateAutoIncrement(ContatosRespondidos model, Number id) {
		model.setId(id.longValue());
	}

	@Override
	public final Number getAutoIncrementingId(ContatosRespondidos model) {
		return model.getId();
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final String getCreationQuery() {
		// date is INTEGER because the converter yields a number. test is INTEGER holding 1 or 0,
		// since SQLite has no boolean type.
		return "CREATE TABLE IF NOT EXISTS `ContatosRespondidos`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER, `mensagem` TEXT, `respostas` TEXT, `contato` TEXT, `test` INTEGER)";
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, ContatosRespondidos model, int start) {
		// With start 0 the slots are date 1, mensagem 2, respostas 3, contato 4 and test 5,
		// matching getInsertStatementQuery. A null date binds SQL NULL without calling the
		// converter, and test becomes 1 or 0.
		statement.bindNumberOrNull(1 + start, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
		statement.bindStringOrNull(2 + start, model.getMensagem());
		statement.bindStringOrNull(3 + start, model.getRespostas());
		statement.bindStringOrNull(4 + start, model.getContato());
		statement.bindLong(5 + start, model.isTest() ? 1L : 0L);
	}

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, ContatosRespondidos model) {
		// Seven slots: 1 rewrites id with its own value, 2 to 6 are the columns in table order,
		// and 7 is the WHERE id.
		statement.bindLong(1, model.getId());
		statement.bindNumberOrNull(2, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
		statement.bindStringOrNull(3, model.getMensagem());
		statement.bindStringOrNull(4, model.getRespostas());
		statement.bindStringOrNull(5, model.getContato());
		statement.bindLong(6, model.isTest() ? 1L : 0L);
		statement.bindLong(7, model.getId());
	}

	@Override
	public final void bindToDeleteStatement(DatabaseStatement statement, ContatosRespondidos model) {
		statement.bindLong(1, model.getId());
	}

	@Override
	public final boolean exists(ContatosRespondidos model, DatabaseWrapper wrapper) {
		// Ids of 0 or below are reported absent without a query; otherwise a COUNT on id decides
		// between update and insert.
		return model.getId() > 0 && SQLite.selectCountOf()
		.from(ContatosRespondidos.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(ContatosRespondidos model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(id.eq(model.getId()));
		return clause;
	}

	@Override
	public final void bindToInsertValues(ContentValues values, ContatosRespondidos model) {
		// Uses the same null handling for date and the same 1/0 encoding for test as the statement
		// binders, so either write path stores the same values.
		values.put("`date`", model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
		values.put("`mensagem`", model.getMensagem());
		values.put("`respostas`", model.getRespostas());
		values.put("`contato`", model.getContato());
		values.put("`test`", model.isTest() ? 1 : 0);
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, ContatosRespondidos model) {
		// The id is put first, then the shared columns; the keys keep backticks to match the
		// column names.
		contentValues.put("`id`", model.getId());
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, ContatosRespondidos model) {
		// The id fills slot 1, and start 1 shifts the five other columns to slots 2 to 6 of
		// getCompiledStatementQuery.
		statement.bindLong(1, model.getId());
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final void loadFromCursor(FlowCursor cursor, ContatosRespondidos model) {
		model.setId(cursor.getLongOrDefault("id"));
		// getColumnIndex returns -1 when the query did not select date, for example a projection
		// of only mensagem. That case and a stored NULL both hand null to the converter instead of
		// reading a long.
		final int indexdate = cursor.getColumnIndex("date");
		if (indexdate != -1 && !cursor.isNull(indexdate)) {
			model.setDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(indexdate)));
		} else {
			model.setDate(global_typeConverterDateConverter.getModelValue(null));
		}
		// Text columns that are missing or NULL come back as null.
		model.setMensagem(cursor.getStringOrDefault("mensagem"));
		model.setRespostas(cursor.getStringOrDefault("respostas"));
		model.setContato(cursor.getStringOrDefault("contato"));
		// A missing or NULL test column yields false; otherwise getBoolean reads the stored 1 or
		// 0.
		final int indextest = cursor.getColumnIndex("test");
		if (indextest != -1 && !cursor.isNull(indextest)) {
			model.setTest(cursor.getBoolean(indextest));
		} else {
			model.setTest(false);
		}
	}

	@Override
	public final String getInsertStatementQuery() {
		// Omits id so SQLite assigns it; the insert path therefore uses bindToInsertStatement with
		// start 0.
		return "INSERT INTO `ContatosRespondidos`(`date`,`mensagem`,`respostas`,`contato`,`test`) VALUES (?,?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `ContatosRespondidos`(`id`,`date`,`mensagem`,`respostas`,`contato`,`test`) VALUES (?,?,?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `ContatosRespondidos` SET `id`=?,`date`=?,`mensagem`=?,`respostas`=?,`contato`=?,`test`=? WHERE `id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `ContatosRespondidos` WHERE `id`=?";
	}

	@Override
	public final ModelSaver<ContatosRespondidos> createSingleModelSaver() {
		return new AutoIncrementModelSaver<>();
	}
}
