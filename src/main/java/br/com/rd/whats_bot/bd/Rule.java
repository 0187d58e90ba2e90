/*
 * Keeps one bot rule as a DBFlow row: its text, its time window as strings, its weekday flags, its
 * delay bounds and its type codes. The POR_TIPO comparator orders rules by tipoRegra ascending.
 * getRespostas and getContatos run new queries each time they are called. They return the
 * Respostas and RuleContacts rows whose rule_id matches this rule's id, so the rule must be saved
 * before either call can find its children.
 */
package br.com.rd.whats_bot.bd;

import android.os.Build;

import br.com.rd.whats_bot.bd.dbFlow.AppDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stored by DBFlow as a table of AppDatabase. Serializable, so a Rule can be passed whole between
 * components.
 */
@Table(database = AppDatabase.class)
public class Rule extends BaseModel implements Serializable {

    /**
     * Autoincrement key. It stays null until DBFlow inserts the row and writes the id that SQLite
     * assigned back into this field. Both child queries filter on this value.
     */
    @PrimaryKey(autoincrement = true)
    private Long id;

    @Column
    private String name;

    @Column
    private String rule;

    @Column
    private String tokenDialogFlow;

    /**
     * Stored as a plain int, like atrasoMaximo. Nothing in this class checks that the minimum is
     * less than or equal to the maximum.
     */
    @Column
    private int atrasoMinimo;

    @Column
    private int atrasoMaximo;

    /**
     * Kept as free text. This class does not parse it or enforce any time format.
     */
    @Column
    private String horaInicio;//Hora em que a regra começa a funcionar

    @Column
    private String horaFinal;// horario em que a regra termina de funcionar

    @Column
    private boolean allContact; //todos os contatos

    @Column
    private boolean allGroups; //todos os grupos

    @Column
    private boolean active; //define se a regra esta ativa

    /**
     * There is one flag per weekday, from domingo to sabado, and each flag is its own column. No
     * method here combines them or reads them against the current date.
     */
    @Column
    private boolean domingo;

    @Column
    private boolean segunda;

    @Column
    private boolean terca;

    @Column
    private boolean quarta;

    @Column
    private boolean quinta;

    @Column
    private boolean sexta;

    @Column
    private boolean sabado;

    /**
     * This is the only field POR_TIPO compares, so it decides where the rule falls in a sorted
     * list.
     */
    @Column
    private int tipoRegra;

    @Column
    private int tipoResposta;

    /**
     * The name is kept as it stands. It is an int column like tipoRegra and tipoResposta, and this
     * class gives none of them a meaning.
     */
    @Column
    private int languageARBOT;
    @Column
    private int ordemRespostas;

    @Column
    private Date date;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAllContact() {
        return allContact;
    }

    public void setAllContact(boolean allContact) {
        this.allContact = allContact;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(String horaFinal) {
        this.horaFinal = horaFinal;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDomingo() {
        return domingo;
    }

    public void setDomingo(boolean domingo) {
        this.domingo = domingo;
    }

    public boolean isSegunda() {
        return segunda;
    }

    public void setSegunda(boolean segunda) {
        this.segunda = segunda;
    }

    public boolean isTerca() {
        return terca;
    }

    public void setTerca(boolean terca) {
        this.terca = terca;
    }

    public boolean isQuarta() {
        return quarta;
    }

    public void setQuarta(boolean quarta) {
        this.quarta = quarta;
    }

    public boolean isQuinta() {
        return quinta;
    }

    public void setQuinta(boolean quinta) {
        this.quinta = quinta;
    }

    public boolean isSexta() {
        return sexta;
    }

    public void setSexta(boolean sexta) {
        this.sexta = sexta;
    }

    public boolean isSabado() {
        return sabado;
    }

    public void setSabado(boolean sabado) {
        this.sabado = sabado;
    }


    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getTokenDialogFlow() {
        return tokenDialogFlow;
    }

    public void setTokenDialogFlow(String tokenDialogFlow) {
        this.tokenDialogFlow = tokenDialogFlow;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public int getAtrasoMinimo() {
        return atrasoMinimo;
    }

    public void setAtrasoMinimo(int atrasoMinimo) {
        this.atrasoMinimo = atrasoMinimo;
    }

    public int getAtrasoMaximo() {
        return atrasoMaximo;
    }

    public void setAtrasoMaximo(int atrasoMaximo) {
        this.atrasoMaximo = atrasoMaximo;
    }

    public int getTipoRegra() {
        return tipoRegra;
    }

    public void setTipoRegra(int tipoRegra) {
        this.tipoRegra = tipoRegra;
    }

    public int getTipoResposta() {
        return tipoResposta;
    }

    public void setTipoResposta(int tipoResposta) {
        this.tipoResposta = tipoResposta;
    }

    public boolean isAllGroups() {
        return allGroups;
    }

    public void setAllGroups(boolean allGroups) {
        this.allGroups = allGroups;
    }

    public int getLanguageARBOT() {
        return languageARBOT;
    }

    public void setLanguageARBOT(int languageARBOT) {
        this.languageARBOT = languageARBOT;
    }

    public int getOrdemRespostas() {
        return ordemRespostas;
    }

    public void setOrdemRespostas(int ordemRespostas) {
        this.ordemRespostas = ordemRespostas;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sorts rules by tipoRegra, lowest first. For tipoRegra values 4 and 1 it returns a positive
     * number, so the rule with 1 comes first. Rules with equal values compare as 0, so a stable
     * sort such as Collections.sort keeps their original order.
     */
    public static final Comparator<Rule> POR_TIPO = new Comparator<Rule>() {
        @Override
        public int compare(Rule c1, Rule c2) {
            return c1.compareTo(c2);
        }
    };

    /**
     * Integer.compare is only used on KITKAT or newer. The ternary below gives the same ordering
     * on older devices. For example, comparing 3 with 5 yields -1, 5 with 5 yields 0, and 5 with 3
     * yields 1.
     */
    private int compareTo(Rule outraRegra) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return Integer.compare(this.tipoRegra, outraRegra.tipoRegra);
        return this.tipoRegra < outraRegra.tipoRegra ? -1 : (this.tipoRegra == outraRegra.tipoRegra ? 0 : 1);
    }

    /**
     * Selects every Respostas row whose rule_id equals this id. The result is not cached, so each
     * call runs a new query.
     */
    public List<Respostas> getRespostas() {
        return SQLite.select().from(Respostas.class)
                .where(Respostas_Table.rule_id.eq(id))
                .queryList();
    }

    /**
     * Each RuleContacts returned here loads its own Rule again while the row is read, which costs
     * one extra query per contact.
     */
    public List<RuleContacts> getContatos() {
        return SQLite.select().from(RuleContacts.class)
                .where(RuleContacts_Table.rule_id.eq(id))
                .queryList();
    }

    /**
     * Prints only this row's columns, in declaration order. No child rows are queried, so calling
     * it never touches the database.
     */
    @Override
    public String toString() {
        return "Rule{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", rule='" + rule + '\'' +
                ", tokenDialogFlow='" + tokenDialogFlow + '\'' +
                ", atrasoMinimo=" + atrasoMinimo +
                ", atrasoMaximo=" + atrasoMaximo +
                ", horaInicio='" + horaInicio + '\'' +
                ", horaFinal='" + horaFinal + '\'' +
                ", allContact=" + allContact +
                ", allGroups=" + allGroups +
                ", active=" + active +
                ", domingo=" + domingo +
                ", segunda=" + segunda +
                ", terca=" + terca +
                ", quarta=" + quarta +
                ", quinta=" + quinta +
                ", sexta=" + sexta +
                ", sabado=" + sabado +
                ", tipoRegra=" + tipoRegra +
                ", tipoResposta=" + tipoResposta +
                ", languageARBOT=" + languageARBOT +
                ", ordemRespostas=" + ordemRespostas +
                ", date=" + date +
                '}';
    }
}
