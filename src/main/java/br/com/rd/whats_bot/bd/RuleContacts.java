package br.com.rd.whats_bot.bd;

import br.com.rd.whats_bot.bd.dbFlow.AppDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.text.Normalizer;

/**
 * A contact (type 0) or group (type 1) a rule answers. Also used, unsaved, for the phone's
 * contacts in SelectContactsActivity: contactId and checked are not stored.
 */
@Table(database = AppDatabase.class)
public class RuleContacts extends BaseModel implements Serializable {

    @PrimaryKey(autoincrement = true)
    private long id;

    @Column
    private String nome;

    @Column
    private String numero;

    @Column
    private int type;

    // Stored as rule_id by RuleContacts_Table.
    private Rule rule;

    private String contactId;

    private boolean checked;

    public RuleContacts() {
    }

    public RuleContacts(String nome, String numero, Rule rule) {
        this.nome = semAcentos(nome);
        this.numero = numero;
        this.rule = rule;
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
        this.nome = semAcentos(nome);
    }

    /**
     * The name without accents, as NotificationService takes the sender's: "Júlia" becomes
     * "Julia", so stored names and senders compare equal.
     */
    static String semAcentos(String nome) {
        return nome == null ? null : Normalizer.normalize(nome, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Equal by name alone, so a deserialized copy that only carries the name matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RuleContacts)) {
            return false;
        }
        String outroNome = ((RuleContacts) o).nome;
        return nome != null ? nome.equals(outroNome) : outroNome == null;
    }

    @Override
    public int hashCode() {
        return nome != null ? nome.hashCode() : 0;
    }
}
