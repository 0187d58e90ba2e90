/*
 * Callbacks for a DBFlow model being saved, updated or deleted, or for data changing in general.
 */
package br.com.rd.whats_bot.interfaces;

import com.raizlabs.android.dbflow.structure.BaseModel;

public interface OnDataChanged {

    void onSave(BaseModel itens);

    void onUptade(BaseModel itens);

    void onDelete(BaseModel itens);

    void onDataChanged();

}
