/*
 * Reads the device's phone contacts into RuleContacts objects, sorted by display name. getContatos
 * queries the contacts provider, builds one object per row, and keeps it only if contem finds no
 * entry with the same name yet. Any failure is logged to Crashlytics and ends the read early.
 */
package br.com.rd.whats_bot.itens;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import br.com.rd.whats_bot.bd.RuleContacts;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class Contatos {

    private Context context;

    public Contatos(Context context) {
        this.context = context;
    }

    public List<RuleContacts> getContatos() {

        // The list is created fresh on each call, so the clear is a no-op. Callers always get a
        // new list, which is empty if the query fails or returns null.
        List<RuleContacts> ruleContactsList = new ArrayList<>();

        ruleContactsList.clear();

        try {

            // The null projection returns every column. Sorting by DISPLAY_NAME means that for a
            // repeated name, the first row in name order is the one kept.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            if (cursor != null) {

                int idContatosCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int numeroCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
                int nomeCol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                while (cursor.moveToNext()) {

                    RuleContacts itens = new RuleContacts();

                    try {

                        itens.setContactId(cursor.getString(idContatosCol));

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    itens.setNome(cursor.getString(nomeCol));

                    // Throws if the column text is not numeric. The outer catch then logs it and
                    // returns the contacts gathered so far.
                    int numeroCount = Integer.parseInt(cursor.getString(numeroCol));

                    if (numeroCount > 0) {

                        for (int i = 0; i < numeroCount; i++) {

                            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            itens.setNumero(phoneNumber);
                            // Entries are deduplicated by display name only. Two rows for "Ana"
                            // with different numbers yield one entry, holding the first row's
                            // number.
                            if (!contem(ruleContactsList, itens)) {
                                ruleContactsList.add(itens);
                            }
                        }

                    }

                }

                cursor.close();
            }
        } catch (Exception e) {
            // Any exception while querying or iterating is logged rather than thrown, so callers
            // never see a failure, only a shorter list.
            Crashlytics.logException(e);
        }
        return ruleContactsList;
    }

    /**
     * Linear scan comparing names with TextUtils.equals. Two null names count as equal, so at most
     * one nameless contact is kept.
     */
    private boolean contem(List<RuleContacts> ruleContactsList, RuleContacts itens) {

        for (RuleContacts contatos : ruleContactsList) {
            if (TextUtils.equals(contatos.getNome(), itens.getNome())) {
                return true;
            }
        }
        return false;
    }
}
