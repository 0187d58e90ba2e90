/*
 * Holds one resposta text, the Rule it is linked to, and a long id that stays 0 until a save
 * assigns one. Respostas_Table maps these fields to columns and stores the Rule as its id in
 * rule_id.
 */
package br.com.rd.whats_bot.bd;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class Respostas extends BaseModel implements Serializable {

	private long id;

	private String resposta;

	private Rule rule;

	public Respostas() {
	}

	/**
	 * The id stays 0, so the first save of this object inserts a new row.
	 */
	public Respostas(String resposta, Rule rule) {

		this.resposta = resposta;
		this.rule = rule;
	}

	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
