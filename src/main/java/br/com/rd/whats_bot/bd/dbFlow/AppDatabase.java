/*
 * Defines the database name and version, and holds one nested AlterTableMigration per changed
 * table. Each migration names its model table in the constructor and queues ADD COLUMN changes in
 * onPreMigrate. Binding a migration to a version number is left to DBFlow, not to this class.
 */
package br.com.rd.whats_bot.bd.dbFlow;

import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Rule;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Definição do banco de dados.
 * Aqui ficam as migrações que adicionam colunas às tabelas do banco
 */

public class AppDatabase {

    //Nome do banco de dados
    public static final String NAME = "whats_bot";

    //Versao do Banco de dados
    public static final int VERSION = 3;

    public static final class Migration4 extends AlterTableMigration<Respostas> {

        public Migration4() {
            super(Respostas.class);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();

            // SQLite fills the new rule_id column with NULL for answer rows that already exist.
            addColumn(SQLiteType.INTEGER, "rule_id");
        }
    }

    public static final class Migration3 extends AlterTableMigration<ContatosRespondidos> {

        public Migration3() {
            super(ContatosRespondidos.class);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();

            // These four columns are added to ContatosRespondidos in this order. The date and test
            // columns are INTEGER, so they must hold numeric values.
            addColumn(SQLiteType.TEXT, "mensagem");
            addColumn(SQLiteType.TEXT, "respostas");
            addColumn(SQLiteType.INTEGER, "date");
            addColumn(SQLiteType.INTEGER, "test");
        }
    }

    public static final class Migration2 extends AlterTableMigration<Rule> {

        public Migration2() {
            super(Rule.class);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();

            // Both Rule columns are INTEGER, so existing rules read NULL for them until they are
            // saved again.
            addColumn(SQLiteType.INTEGER, "ordemRespostas");
            addColumn(SQLiteType.INTEGER, "date");
        }
    }
}
