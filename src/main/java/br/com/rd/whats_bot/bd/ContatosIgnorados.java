/*
 * DBFlow table of ignored contact names with an autoincrement id. Both the constructor and setNome
 * pass the name through RuleContacts.semAcentos, so every stored name is accent-free and compares
 * equal to an accent-free sender name; a null name stays null.
 */
package br.com.rd.whats_bot.bd;

import br.com.rd.whats_bot.bd.dbFlow.AppDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A contact whose messages are never answered, matched by name.
 */
@Table(database = AppDatabase.class)
public class ContatosIgnorados extends BaseModel {

    @PrimaryKey(autoincrement = true)
    private long id;

    @Column
    private String nome;

    public ContatosIgnorados() {
    }

    public ContatosIgnorados(String nome) {
        this.nome = RuleContacts.semAcentos(nome);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = RuleContacts.semAcentos(nome);
    }
}
