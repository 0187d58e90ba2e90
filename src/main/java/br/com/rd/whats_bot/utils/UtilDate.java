/*
 * Date helpers that format and reparse date strings with the device's default locale and decide
 * whether a Rule applies at the current moment. testarDiaRegra first checks today's weekday
 * against the rule's day flags through isWeek. Only when the day matches does it check the hour
 * window through estaDentroDaHora, unless the rule's start value equals the 24-hour constant. A
 * separate check reads a stored license expiry from shared preferences.
 */
package br.com.rd.whats_bot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.rd.whats_bot.bd.Rule;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class UtilDate {


    /**
     * time is epoch milliseconds, rendered in the default time zone with the given mask.
     */
    public static String parseDateFromTime(long time, String mascara) {
        Date date1 = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(mascara, Locale.getDefault());
        return formatter.format(date1);
    }

    /**
     * When rawDate does not match mascaraInput, the current date is formatted instead and the
     * ParseException is only logged. For example, "14:30" read with "HH:mm" and written with "HH"
     * gives "14".
     */
    public static String reformatDateForString(String rawDate, String mascaraInput, String mascaraOutput) {
        SimpleDateFormat fmt = new SimpleDateFormat(mascaraInput, Locale.getDefault());
        Date date = new Date();
        try {
            date = fmt.parse(rawDate);
        } catch (ParseException e) {
            date = new Date();
            Crashlytics.logException(e);

        }
        SimpleDateFormat fmtOut = new SimpleDateFormat(mascaraOutput, Locale.getDefault());
        return fmtOut.format(date);
    }


    public static boolean testarDiaRegra(Rule regra) {
        boolean ok = false;
        // Today is formatted and then parsed back with the same mask, so isWeek reads the weekday
        // of the current date.
        boolean dia = isWeek(getDate("yyyy/MM/dd"), "yyyy/MM/dd", regra);
        boolean horario = false;
        // The time window is only checked when the weekday matches
        if (dia) {
            // A start value equal to the 24-hour constant makes the whole matching day valid
            // without reading the end time.
            if (regra.getHoraInicio().equals(String.valueOf(Constants.PERIODO_24_HORAS))) {
                horario = true;
            } else {
                horario = estaDentroDaHora(regra);
            }
        }
        if (dia && horario) {
            ok = true;
        }
        return ok;
    }

    //O horario inicial e final da qual a função deve atuar E tambem a hora atual do sistema:

    public static boolean estaDentroDaHora(Rule rule) {

        boolean isTime = false;

        Calendar horaAtual = Calendar.getInstance();
        Date date = new Date();
        horaAtual.setTime(date);
        // Both bounds are built from the current instant with only hour and minute replaced.
        // Seconds and milliseconds stay at least those of horaAtual, so in the start minute itself
        // horaAtual is not after horaInicio.
        Calendar horaInicio = Calendar.getInstance();
        Calendar horaFim = Calendar.getInstance();
        // Each bound is read as "HH:mm" through reformatDateForString. An unparseable value
        // therefore falls back to the current hour or minute instead of throwing.
        horaInicio.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reformatDateForString(rule.getHoraInicio(), "HH:mm", "HH")));
        horaInicio.set(Calendar.MINUTE, Integer.parseInt(reformatDateForString(rule.getHoraInicio(), "HH:mm", "mm")));
        horaFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reformatDateForString(rule.getHoraFinal(), "HH:mm", "HH")));
        horaFim.set(Calendar.MINUTE, Integer.parseInt(reformatDateForString(rule.getHoraFinal(), "HH:mm", "mm")));

        // Both bounds are exclusive. A window whose end is earlier than its start (e.g.
        // 22:00–06:00) runs past midnight, so it matches after the start or before the end.
        if (horaFim.before(horaInicio) ? horaAtual.after(horaInicio) || horaAtual.before(horaFim)
                : horaAtual.after(horaInicio) && horaAtual.before(horaFim)) {
            isTime = true;
        }
        return isTime;
    }

    public static String getDate(String mask) {
        SimpleDateFormat sdf = new SimpleDateFormat(mask, Locale.getDefault());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return sdf.format(calendar.getTime());

    }

    /**
     * dataLido must match mask. The result is true only when the rule's flag for that weekday is
     * set, and false when parsing fails.
     */
    public static boolean isWeek(String dataLido, String mask, Rule regra) {
        GregorianCalendar calendar = new GregorianCalendar();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(mask, Locale.getDefault());
            Date date = sdf.parse(dataLido);
            calendar.setTime(date);
            int k = calendar.get(Calendar.DAY_OF_WEEK);
            switch (k) {
                case Calendar.SUNDAY:
                    if (regra.isDomingo()) {
                        return true;
                    }
                    break;
                case Calendar.MONDAY:
                    if (regra.isSegunda()) {
                        return true;
                    }
                    break;
                case Calendar.TUESDAY:
                    if (regra.isTerca()) {
                        return true;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (regra.isQuarta()) {
                        return true;
                    }
                    break;
                case Calendar.THURSDAY:
                    if (regra.isQuinta()) {
                        return true;
                    }
                    break;
                case Calendar.FRIDAY:
                    if (regra.isSexta()) {
                        return true;
                    }
                    break;
                case Calendar.SATURDAY:
                    if (regra.isSabado()) {
                        return true;
                    }
                    break;
            }
            return false;
        } catch (ParseException e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public static boolean licencaExpirada(Context m) {
        SharedPreferences shared = m.getSharedPreferences(m.getPackageName(), Context.MODE_PRIVATE);
        // With no "time_license" stored, the default is now plus seven days (604,800,000 ms,
        // within int range), so the license is not reported expired until a value has been
        // written.
        long exp = shared.getLong("time_license", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);
        if (System.currentTimeMillis() > exp) {
            return true;
        }
        return false;
    }
}
