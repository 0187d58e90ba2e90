/*
 * Maps Rule objects to and from the SQLite table `Rule` through DBFlow. It declares one typed
 * Property per column, supplies the SQL text for create, insert, update and delete, and binds a
 * Rule's fields into ContentValues or prepared statements in the same column order those SQL
 * strings use. Reading goes the other way: loadFromCursor fills an existing Rule from a cursor row
 * and falls back to defaults when a column is absent or null. The id column is an autoincrement
 * key, so plain inserts leave it out and the assigned value comes back through
 * updateAutoIncrement. The one piece of shared state is a Date converter fetched at construction
 * and used by every bind and load of the date column.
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

public final class Rule_Table extends ModelAdapter<Rule> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<>(Rule.class, "id");

  public static final Property<String> name = new Property<>(Rule.class, "name");

  public static final Property<String> rule = new Property<>(Rule.class, "rule");

  public static final Property<String> tokenDialogFlow = new Property<>(Rule.class, "tokenDialogFlow");

  public static final Property<Integer> atrasoMinimo = new Property<>(Rule.class, "atrasoMinimo");

  public static final Property<Integer> atrasoMaximo = new Property<>(Rule.class, "atrasoMaximo");

  public static final Property<String> horaInicio = new Property<>(Rule.class, "horaInicio");

  public static final Property<String> horaFinal = new Property<>(Rule.class, "horaFinal");

  public static final Property<Boolean> allContact = new Property<>(Rule.class, "allContact");

  public static final Property<Boolean> allGroups = new Property<>(Rule.class, "allGroups");

  public static final Property<Boolean> active = new Property<>(Rule.class, "active");

  public static final Property<Boolean> domingo = new Property<>(Rule.class, "domingo");

  public static final Property<Boolean> segunda = new Property<>(Rule.class, "segunda");

  public static final Property<Boolean> terca = new Property<>(Rule.class, "terca");

  public static final Property<Boolean> quarta = new Property<>(Rule.class, "quarta");

  public static final Property<Boolean> quinta = new Property<>(Rule.class, "quinta");

  public static final Property<Boolean> sexta = new Property<>(Rule.class, "sexta");

  public static final Property<Boolean> sabado = new Property<>(Rule.class, "sabado");

  public static final Property<Integer> tipoRegra = new Property<>(Rule.class, "tipoRegra");

  public static final Property<Integer> tipoResposta = new Property<>(Rule.class, "tipoResposta");

  public static final Property<Integer> languageARBOT = new Property<>(Rule.class, "languageARBOT");

  public static final Property<Integer> ordemRespostas = new Property<>(Rule.class, "ordemRespostas");

  /**
   * The date column is stored as a Long and exposed as a Date. The getter looks up the adapter
   * instance registered for the table and returns its converter field, so queries built on this
   * property convert with the same converter that the bind and load methods use.
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<>(Rule.class, "date", true
      , new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> table) {
      return ((Rule_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterDateConverter;
    }
  });

  /**
   * Lists every column, id first, in the same order as the CREATE TABLE statement and the compiled
   * insert. getAllColumnProperties returns this array itself rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, name, rule, tokenDialogFlow, atrasoMinimo, atrasoMaximo, horaInicio, horaFinal, allContact, allGroups, active, domingo, segunda, terca, quarta, quinta, sexta, sabado, tipoRegra, tipoResposta, languageARBOT, ordemRespostas, date};

  /**
   * Set once in the constructor and read by every method that writes or reads `date`.
   */
  private final DateConverter global_typeConverterDateConverter;

  public Rule_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Asks the database holder for the converter registered for Date. The cast throws
    // ClassCastException if that converter is not a DateConverter.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Rule> getModelClass() {
    return Rule.class;
  }

  @Override
  public final Rule newInstance() {
    return new Rule();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "name" and "`name`" reach the same case. Any name not in the table
    // falls through to the IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`rule`": {
        return rule;
      }
      case "`tokenDialogFlow`": {
        return tokenDialogFlow;
      }
      case "`atrasoMinimo`": {
        return atrasoMinimo;
      }
      case "`atrasoMaximo`": {
        return atrasoMaximo;
      }
      case "`horaInicio`": {
        return horaInicio;
      }
      case "`horaFinal`": {
        return horaFinal;
      }
      case "`allContact`": {
        return allContact;
      }
      case "`allGroups`": {
        return allGroups;
      }
      case "`active`": {
        return active;
      }
      case "`domingo`": {
        return domingo;
      }
      case "`segunda`": {
        return segunda;
      }
      case "`terca`": {
        return terca;
      }
      case "`quarta`": {
        return quarta;
      }
      case "`quinta`": {
        return quinta;
      }
      case "`sexta`": {
        return sexta;
      }
      case "`sabado`": {
        return sabado;
      }
      case "`tipoRegra`": {
        return tipoRegra;
      }
      case "`tipoResposta`": {
        return tipoResposta;
      }
      case "`languageARBOT`": {
        return languageARBOT;
      }
      case "`ordemRespostas`": {
        return ordemRespostas;
      }
      case "`date`": {
        return date;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(Rule model, Number id) {
    // Called with the row id the database assigned after an insert. The Number is narrowed to
    // long, so the model's id becomes non-null from here on.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(Rule model) {
    // Returns whatever the model holds, which can be null for a Rule that has never been saved.
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<Rule> createSingleModelSaver() {
    // Each adapter call creates a new saver built for tables whose key is an autoincrement column.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Rule model) {
    // The id is left out so that SQLite assigns it on insert. Each boolean is written as 1 or 0
    // because the table declares these columns INTEGER.
    values.put("`name`", model.getName());
    values.put("`rule`", model.getRule());
    values.put("`tokenDialogFlow`", model.getTokenDialogFlow());
    values.put("`atrasoMinimo`", model.getAtrasoMinimo());
    values.put("`atrasoMaximo`", model.getAtrasoMaximo());
    values.put("`horaInicio`", model.getHoraInicio());
    values.put("`horaFinal`", model.getHoraFinal());
    values.put("`allContact`", model.isAllContact() ? 1 : 0);
    values.put("`allGroups`", model.isAllGroups() ? 1 : 0);
    values.put("`active`", model.isActive() ? 1 : 0);
    values.put("`domingo`", model.isDomingo() ? 1 : 0);
    values.put("`segunda`", model.isSegunda() ? 1 : 0);
    values.put("`terca`", model.isTerca() ? 1 : 0);
    values.put("`quarta`", model.isQuarta() ? 1 : 0);
    values.put("`quinta`", model.isQuinta() ? 1 : 0);
    values.put("`sexta`", model.isSexta() ? 1 : 0);
    values.put("`sabado`", model.isSabado() ? 1 : 0);
    values.put("`tipoRegra`", model.getTipoRegra());
    values.put("`tipoResposta`", model.getTipoResposta());
    values.put("`languageARBOT`", model.getLanguageARBOT());
    values.put("`ordemRespostas`", model.getOrdemRespostas());
    // A null date is written as SQL NULL without calling the converter. A non-null Date is
    // replaced by the converter's numeric value.
    values.put("`date`", model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Rule model) {
    // Adds the key ahead of the insert values, giving a full row for updates that go through
    // ContentValues.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Rule model, int start) {
    // Positions are start+1 through start+22. With start 0 they fill the 22 placeholders of
    // getInsertStatementQuery. With start 1, as bindToStatement passes, they shift to 2 through 23
    // and fill the slots after id in getCompiledStatementQuery. Reordering these lines without
    // changing the SQL text would put values into the wrong columns.
    statement.bindStringOrNull(1 + start, model.getName());
    statement.bindStringOrNull(2 + start, model.getRule());
    statement.bindStringOrNull(3 + start, model.getTokenDialogFlow());
    statement.bindLong(4 + start, model.getAtrasoMinimo());
    statement.bindLong(5 + start, model.getAtrasoMaximo());
    statement.bindStringOrNull(6 + start, model.getHoraInicio());
    statement.bindStringOrNull(7 + start, model.getHoraFinal());
    statement.bindLong(8 + start, model.isAllContact() ? 1L : 0L);
    statement.bindLong(9 + start, model.isAllGroups() ? 1L : 0L);
    statement.bindLong(10 + start, model.isActive() ? 1L : 0L);
    statement.bindLong(11 + start, model.isDomingo() ? 1L : 0L);
    statement.bindLong(12 + start, model.isSegunda() ? 1L : 0L);
    statement.bindLong(13 + start, model.isTerca() ? 1L : 0L);
    statement.bindLong(14 + start, model.isQuarta() ? 1L : 0L);
    statement.bindLong(15 + start, model.isQuinta() ? 1L : 0L);
    statement.bindLong(16 + start, model.isSexta() ? 1L : 0L);
    statement.bindLong(17 + start, model.isSabado() ? 1L : 0L);
    statement.bindLong(18 + start, model.getTipoRegra());
    statement.bindLong(19 + start, model.getTipoResposta());
    statement.bindLong(20 + start, model.getLanguageARBOT());
    statement.bindLong(21 + start, model.getOrdemRespostas());
    // Uses the same null check as bindToInsertValues, so a missing date binds SQL NULL.
    statement.bindNumberOrNull(22 + start, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Rule model) {
    // Slot 1 holds id, matching the first column of the compiled insert. bindToInsertStatement
    // then fills slots 2 through 24 minus one, that is 2 to 23, through its start offset.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Rule model) {
    // The update statement has 24 placeholders. Slots 1 to 23 are the SET list, which includes id
    // itself, and slot 24 is the WHERE key. The id is therefore bound twice. For a Rule with id 7,
    // the row with id 7 is rewritten and keeps id 7.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getName());
    statement.bindStringOrNull(3, model.getRule());
    statement.bindStringOrNull(4, model.getTokenDialogFlow());
    statement.bindLong(5, model.getAtrasoMinimo());
    statement.bindLong(6, model.getAtrasoMaximo());
    statement.bindStringOrNull(7, model.getHoraInicio());
    statement.bindStringOrNull(8, model.getHoraFinal());
    statement.bindLong(9, model.isAllContact() ? 1L : 0L);
    statement.bindLong(10, model.isAllGroups() ? 1L : 0L);
    statement.bindLong(11, model.isActive() ? 1L : 0L);
    statement.bindLong(12, model.isDomingo() ? 1L : 0L);
    statement.bindLong(13, model.isSegunda() ? 1L : 0L);
    statement.bindLong(14, model.isTerca() ? 1L : 0L);
    statement.bindLong(15, model.isQuarta() ? 1L : 0L);
    statement.bindLong(16, model.isQuinta() ? 1L : 0L);
    statement.bindLong(17, model.isSexta() ? 1L : 0L);
    statement.bindLong(18, model.isSabado() ? 1L : 0L);
    statement.bindLong(19, model.getTipoRegra());
    statement.bindLong(20, model.getTipoResposta());
    statement.bindLong(21, model.getLanguageARBOT());
    statement.bindLong(22, model.getOrdemRespostas());
    statement.bindNumberOrNull(23, model.getDate() != null ? global_typeConverterDateConverter.getDBValue(model.getDate()) : null);
    // The same id repeated here selects the row to update. It must match slot 1 or the statement
    // would change the row's key.
    statement.bindNumberOrNull(24, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Rule model) {
    // Binds the single placeholder of getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Rule model) {
    // The id is read with an explicit null default, so a row without an id, or a projection that
    // omits it, leaves the model's id null. The other strings and ints use the cursor's own
    // default for absent or null columns.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setName(cursor.getStringOrDefault("name"));
    model.setRule(cursor.getStringOrDefault("rule"));
    model.setTokenDialogFlow(cursor.getStringOrDefault("tokenDialogFlow"));
    model.setAtrasoMinimo(cursor.getIntOrDefault("atrasoMinimo"));
    model.setAtrasoMaximo(cursor.getIntOrDefault("atrasoMaximo"));
    model.setHoraInicio(cursor.getStringOrDefault("horaInicio"));
    model.setHoraFinal(cursor.getStringOrDefault("horaFinal"));
    // getColumnIndex returns -1 when the column is not in the cursor's projection. That case and a
    // stored NULL both set false, so a partial query never leaves a flag unset.
    int index_allContact = cursor.getColumnIndex("allContact");
    if (index_allContact != -1 && !cursor.isNull(index_allContact)) {
      model.setAllContact(cursor.getBoolean(index_allContact));
    } else {
      model.setAllContact(false);
    }
    int index_allGroups = cursor.getColumnIndex("allGroups");
    if (index_allGroups != -1 && !cursor.isNull(index_allGroups)) {
      model.setAllGroups(cursor.getBoolean(index_allGroups));
    } else {
      model.setAllGroups(false);
    }
    int index_active = cursor.getColumnIndex("active");
    if (index_active != -1 && !cursor.isNull(index_active)) {
      model.setActive(cursor.getBoolean(index_active));
    } else {
      model.setActive(false);
    }
    int index_domingo = cursor.getColumnIndex("domingo");
    if (index_domingo != -1 && !cursor.isNull(index_domingo)) {
      model.setDomingo(cursor.getBoolean(index_domingo));
    } else {
      model.setDomingo(false);
    }
    int index_segunda = cursor.getColumnIndex("segunda");
    if (index_segunda != -1 && !cursor.isNull(index_segunda)) {
      model.setSegunda(cursor.getBoolean(index_segunda));
    } else {
      model.setSegunda(false);
    }
    int index_terca = cursor.getColumnIndex("terca");
    if (index_terca != -1 && !cursor.isNull(index_terca)) {
      model.setTerca(cursor.getBoolean(index_terca));
    } else {
      model.setTerca(false);
    }
    int index_quarta = cursor.getColumnIndex("quarta");
    if (index_quarta != -1 && !cursor.isNull(index_quarta)) {
      model.setQuarta(cursor.getBoolean(index_quarta));
    } else {
      model.setQuarta(false);
    }
    int index_quinta = cursor.getColumnIndex("quinta");
    if (index_quinta != -1 && !cursor.isNull(index_quinta)) {
      model.setQuinta(cursor.getBoolean(index_quinta));
    } else {
      model.setQuinta(false);
    }
    int index_sexta = cursor.getColumnIndex("sexta");
    if (index_sexta != -1 && !cursor.isNull(index_sexta)) {
      model.setSexta(cursor.getBoolean(index_sexta));
    } else {
      model.setSexta(false);
    }
    int index_sabado = cursor.getColumnIndex("sabado");
    if (index_sabado != -1 && !cursor.isNull(index_sabado)) {
      model.setSabado(cursor.getBoolean(index_sabado));
    } else {
      model.setSabado(false);
    }
    model.setTipoRegra(cursor.getIntOrDefault("tipoRegra"));
    model.setTipoResposta(cursor.getIntOrDefault("tipoResposta"));
    model.setLanguageARBOT(cursor.getIntOrDefault("languageARBOT"));
    model.setOrdemRespostas(cursor.getIntOrDefault("ordemRespostas"));
    // A stored date is read as a long and turned back into a Date by the shared converter. When
    // the column is absent or NULL, the converter receives null instead.
    int index_date = cursor.getColumnIndex("date");
    if (index_date != -1 && !cursor.isNull(index_date)) {
      model.setDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_date)));
    } else {
      model.setDate(global_typeConverterDateConverter.getModelValue(null));
    }
  }

  @Override
  public final boolean exists(Rule model, DatabaseWrapper wrapper) {
    // When the id is positive, or when it is null, this runs a SELECT COUNT on the key clause and
    // returns whether any row matched. An id of 0 or below short-circuits to false without
    // querying. For example, id 0 gives false at once, while id 5 counts rows where `id`=5.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
        .from(Rule.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Rule model) {
    // The key clause uses the id column only. It feeds both exists and any other lookup that the
    // library builds by primary key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out `id` and has 22 placeholders. This is the statement that bindToInsertStatement
    // fills with start 0.
    return "INSERT INTO `Rule`(`name`,`rule`,`tokenDialogFlow`,`atrasoMinimo`,`atrasoMaximo`,`horaInicio`,`horaFinal`,`allContact`,`allGroups`,`active`,`domingo`,`segunda`,`terca`,`quarta`,`quinta`,`sexta`,`sabado`,`tipoRegra`,`tipoResposta`,`languageARBOT`,`ordemRespostas`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Adds `id` as the first column, giving 23 placeholders. These are filled by bindToStatement.
    return "INSERT INTO `Rule`(`id`,`name`,`rule`,`tokenDialogFlow`,`atrasoMinimo`,`atrasoMaximo`,`horaInicio`,`horaFinal`,`allContact`,`allGroups`,`active`,`domingo`,`segunda`,`terca`,`quarta`,`quinta`,`sexta`,`sabado`,`tipoRegra`,`tipoResposta`,`languageARBOT`,`ordemRespostas`,`date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Sets all 23 columns, including id, and matches the row by its current id. The binding order
    // lives in bindToUpdateStatement, so both must change together.
    return "UPDATE `Rule` SET `id`=?,`name`=?,`rule`=?,`tokenDialogFlow`=?,`atrasoMinimo`=?,`atrasoMaximo`=?,`horaInicio`=?,`horaFinal`=?,`allContact`=?,`allGroups`=?,`active`=?,`domingo`=?,`segunda`=?,`terca`=?,`quarta`=?,`quinta`=?,`sexta`=?,`sabado`=?,`tipoRegra`=?,`tipoResposta`=?,`languageARBOT`=?,`ordemRespostas`=?,`date`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Removes the single row whose key is bound by bindToDeleteStatement.
    return "DELETE FROM `Rule` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table is already present, so added columns need a
    // separate migration. The boolean flags and the converted date are stored as INTEGER, and id
    // is the AUTOINCREMENT primary key that updateAutoIncrement writes back.
    return "CREATE TABLE IF NOT EXISTS `Rule`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `rule` TEXT, `tokenDialogFlow` TEXT, `atrasoMinimo` INTEGER, `atrasoMaximo` INTEGER, `horaInicio` TEXT, `horaFinal` TEXT, `allContact` INTEGER, `allGroups` INTEGER, `active` INTEGER, `domingo` INTEGER, `segunda` INTEGER, `terca` INTEGER, `quarta` INTEGER, `quinta` INTEGER, `sexta` INTEGER, `sabado` INTEGER, `tipoRegra` INTEGER, `tipoResposta` INTEGER, `languageARBOT` INTEGER, `ordemRespostas` INTEGER, `date` INTEGER)";
  }

  @Override
  public final String getTableName() {
    // Returned with backticks, the same quoting used in every SQL string above.
    return "`Rule`";
  }
}
