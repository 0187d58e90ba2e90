/*
 * DBFlow model for one row of the activity log, with an autoincrement id. Every field has a plain
 * getter and setter with no checks, so a null contact, message, answer list or date is saved as
 * given.
 */
package br.com.rd.whats_bot.bd;

import br.com.rd.whats_bot.bd.dbFlow.AppDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * One answered message of the activity log: who sent it, what was received, the answers sent
 * (joined by " & ") and when.
 */
@Table(database = AppDatabase.class)
public class ContatosRespondidos extends BaseModel {

    /**
     * Left at 0 on a new object; DBFlow fills in the generated value on insert.
     */
    @PrimaryKey(autoincrement = true)
    private long id;

    @Column
    private String contato;

    @Column
    private String mensagem;

    @Column
    private String respostas;

    /**
     * Stored through the Date converter that AppDatabaseHolder registers before this table's
     * adapter is built.
     */
    @Column
    private Date date;

    /**
     * A flag saved with each row; the code here only stores and returns it.
     */
    @Column
    private boolean test;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getRespostas() {
        return respostas;
    }

    public void setRespostas(String respostas) {
        this.respostas = respostas;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
