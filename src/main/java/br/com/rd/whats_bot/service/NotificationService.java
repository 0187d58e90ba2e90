/*
 * Answers WhatsApp-family chat notifications automatically through each notification's quick-reply
 * action. onNotificationPosted checks the "run" preference and the license, then reduces the title
 * to a sender name. responderMsg picks one rule: a welcome rule, then rules linked to the sender
 * in RULECONTACTS, then rules for all contacts or groups; replies come from stored answers or a
 * DialogFlow request. sendMessage delays each reply, records it in ContatosRespondidos and
 * refreshes the foreground notification. Static ignore and processed-message lists are reset
 * through onDataChanged, and a five-minute alarm keeps rebinding the listener while "run" stays
 * on.
 */
package br.com.rd.whats_bot.service;

import ai.api.AIConfiguration;
import ai.api.AIServiceException;
import ai.api.android.AIService;
import ai.api.model.AIRequest;
import ai.api.model.AIResponse;
import ai.api.model.ResponseMessage;
import ai.api.model.Result;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import br.com.rd.whats_bot.R;
import br.com.rd.whats_bot.activity.FimPeriodoTestesActivity;
import br.com.rd.whats_bot.activity.MainActivity;
import br.com.rd.whats_bot.bd.ContatosIgnorados;
import br.com.rd.whats_bot.bd.ContatosRespondidos;
import br.com.rd.whats_bot.bd.ContatosRespondidos_Table;
import br.com.rd.whats_bot.bd.Respostas;
import br.com.rd.whats_bot.bd.Respostas_Table;
import br.com.rd.whats_bot.bd.Rule;
import br.com.rd.whats_bot.bd.RuleContacts;
import br.com.rd.whats_bot.bd.RuleContacts_Table;
import br.com.rd.whats_bot.bd.Rule_Table;
import br.com.rd.whats_bot.bd.dbFlow.AppDatabase;
import br.com.rd.whats_bot.interfaces.OnDataChanged;
import br.com.rd.whats_bot.itens.Contatos;
import br.com.rd.whats_bot.utils.Constants;
import br.com.rd.whats_bot.utils.NotificationUtils;
import br.com.rd.whats_bot.utils.UtilDate;

import com.crashlytics.android.Crashlytics;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.robj.notificationhelperlibrary.utils.NotificationContentUtils;
import com.robj.notificationhelperlibrary.utils.VersionUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import models.Action;
import models.PendingNotification;

/**
 * As a NotificationListenerService it receives every posted and removed status-bar notification
 * once notification access is granted; the instance fields below live only as long as this service
 * instance.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Id of the ongoing foreground notification; startForeground, the refresh in sendMessage and
     * every cancel use it, so they all address the same notification.
     */
    private final int NOTIFICATION_ID = 1337;
    private final String TAG = "NotificationService";


    /**
     * Device contacts loaded by Contatos in onCreate and tryReconnectService; isGroup treats any
     * non-phone sender missing from this list as a group, and while it is null every such sender
     * counts as a group.
     */
    private List<RuleContacts> contacts;
    /**
     * Set by the listener connect and disconnect callbacks and by onDestroy; being static, other
     * screens can read it without a reference to the service.
     */
    public static boolean isRunning = false;
    /**
     * Ignored contact names, static so the onDataChanged listener can update them;
     * verificarContatoIgnorado compares normalized sender names against each getNome.
     */
    private static List<ContatosIgnorados> contatosIgnorados = new ArrayList<>();
    /**
     * Keys "name: text" of messages already handed to responderMsg, so the same text from the same
     * sender posted again is not answered twice; any Rule change clears it so repeated messages
     * are judged under the new rules.
     */
    private static List<String> processados = new ArrayList<>();
    /**
     * Post times of notifications that onNotificationPosted skips; onDataChanged clears it.
     */
    private static List<Long> timeStats = new ArrayList<>();

    /**
     * Notifications waiting in postDelayed's 200 ms window; each entry keeps the future scheduled
     * for it so a later duplicate can cancel it.
     */
    private ArrayList<PendingNotification> pending = new ArrayList<>();
    /**
     * A single thread, so the delayed commands from postDelayed run one at a time in schedule
     * order.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Action carried by the alarm's PendingIntent; onStartCommand recognises it to reconnect the
     * listener.
     */
    public static final String REBIND_ACTION = "rebindService";
    /**
     * Alarm intent kept so the stop and license paths can cancel the same repeating alarm; it
     * stays null in an instance where alarmIt never ran.
     */
    private PendingIntent pendingIntent;
    /**
     * Assigned only inside getNotification; until then the stop paths and sendMessage skip
     * notification work through their null checks.
     */
    NotificationManager mNotificationManager;
    /**
     * Content hashes (see getHashCode) of notifications already passed on by postDelayed for
     * packages in duplicateReplyPackages; shouldBeIgnored skips a notification whose hash is
     * listed here.
     */
    private ArrayList notifHandled = new ArrayList();
    /**
     * Maps a title hash to the content hash of the last dismissed notification with that title, so
     * shouldBeIgnored can drop a repost of the same content after the user dismissed it.
     */
    private Map<Integer, Integer> previouslyDismissed = new HashMap<>();
    /**
     * Packages whose notifications get the duplicate checks in shouldBeIgnored,
     * onNotificationRemoved and postDelayed; notifications from other packages bypass those
     * checks.
     */
    private ArrayList<String> duplicateReplyPackages = new ArrayList<>();
    /**
     * Key compared by handleSbn; a notification with this key is not queued, and the field is
     * reset to empty after each check.
     */
    private String lastRemovedKey = "";
    /**
     * Each sendMessage call adds an entry here, and the delayed task removes that same string as
     * it sends the replies.
     */
    private List<String> fila = new ArrayList<>();//String format -> contato | mensagem

    /**
     * Static callback that other code calls after database changes; it keeps the static ignore
     * list current and clears processados on any Rule change so new rules apply to messages
     * already seen.
     */
    public static OnDataChanged onDataChanged = new OnDataChanged() {
        @Override
        public void onSave(BaseModel model) {
            if(model instanceof ContatosIgnorados){
                // A saved ignored contact is appended directly, so no query is needed for a new
                // row.
                contatosIgnorados.add((ContatosIgnorados)model);
            }else if(model instanceof Rule){
                processados.clear();
            }
        }

        @Override
        public void onDelete(BaseModel model) {
            if(model instanceof ContatosIgnorados){
                // Removes the first element equal to the deleted model by
                // ContatosIgnorados.equals.
                contatosIgnorados.remove(model);
            }else if(model instanceof Rule){
                processados.clear();
            }

        }

        @Override
        public void onUptade(BaseModel model) {
            if(model instanceof ContatosIgnorados){
                // An update may change the stored name, so the whole list is reloaded from the
                // table instead of patched.
                contatosIgnorados.clear();
                contatosIgnorados = SQLite.select().from(ContatosIgnorados.class).queryList();
            }else if(model instanceof Rule){
                processados.clear();
            }
        }

        @Override
        public void onDataChanged() {
            // Full reset: drops skipped post times, reloads the ignored list from the database and
            // forgets processed messages, so every later notification is evaluated afresh.
            timeStats.clear();
            contatosIgnorados.clear();
            contatosIgnorados = SQLite.select().from(ContatosIgnorados.class).queryList();
            processados.clear();
        }
    };

    /**
     * Forces the system to reconnect the listener: toggling the component drops and re-creates the
     * binding, on Android 7.0 (API 24) and later requestRebind also asks for it explicitly, and
     * the device contacts are reloaded so isGroup sees contacts added since the last load.
     */
    public void tryReconnectService() {
        toggleNotificationListenerService();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            requestRebind(new ComponentName(getApplicationContext(),NotificationService.class));
        }
        this.contacts = new Contatos(getApplicationContext()).getContatos();
    }

    private void toggleNotificationListenerService() {

        // Disabling then enabling the component with DONT_KILL_APP keeps the process alive while
        // the listener binding is reset; enable must come last or the service would stay disabled.
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(new ComponentName(this,NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this,NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Schedules REBIND_ACTION to reach onStartCommand every five minutes, which keeps reconnecting
     * the listener while "run" is on.
     */
    private void alarmIt(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so a minute value past 59 rolls into the next hour: at 10:58,
        // minute 63 becomes 11:03.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 5);
        Intent intent = new Intent(this, NotificationService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(REBIND_ACTION);
        // An equal intent with request code 0 yields the same PendingIntent, so a repeated
        // setRepeating call replaces the earlier alarm instead of adding another.
        this.pendingIntent = PendingIntent.getService(this,0,intent, 0);
        AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        if (mManager != null) {
            // 300000 ms is five minutes, the interval between triggers after the first one.
            mManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 300000, pendingIntent);
        }
    }

    public NotificationService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        if(intent != null){
            if(intent.getAction() != null){
                if(intent.getAction().equals(Constants.STOPFOREGROUND_ACTION))
                {
                    // Stop path: drop foreground state and its notification, stop the service,
                    // then cancel the rebind alarm so it does not start the service again.
                    stopForeground(true);
                    if(mNotificationManager != null){
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    }
                    stopSelf();
                    if (pendingIntent != null) {
                        AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                        if (mManager != null) {
                            mManager.cancel(pendingIntent);
                        }
                    }
                }else if(intent.getAction().equals(REBIND_ACTION)){
                    // Alarm path: with "run" still on, reconnect; otherwise cancel the alarm
                    // through the stored pendingIntent when it is set. The ignored contacts are
                    // reloaded in both cases.
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    if(prefs.getBoolean("run",false)){
                        tryReconnectService();
                    }else{
                        if (pendingIntent != null) {
                            AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                            if (mManager != null) {
                                mManager.cancel(pendingIntent);
                            }
                        }
                    }
                    // Runs on every alarm tick, so the ignore list is refreshed from the database
                    // every five minutes while the alarm is active.
                    contatosIgnorados = SQLite.select().from(ContatosIgnorados.class).queryList();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // The listener receives nothing until the next connect, which sets the flag again.
        isRunning = false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Any exception from getActiveNotifications is logged and swallowed so isRunning is
            // still set to true below.
            try {
                getActiveNotifications();
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if(prefs.getBoolean("run",false)){
            // The foreground notification, the alarm, the device contacts and the ignored contacts are
            // set up only when "run" is enabled at creation.
            startForeground(NOTIFICATION_ID,getNotification(getApplicationContext()));
            alarmIt();
            this.contacts = new Contatos(getApplicationContext()).getContatos();
            contatosIgnorados = SQLite.select().from(ContatosIgnorados.class).queryList();
        }
    }

    /**
     * Entry point for each posted notification, called by the system and also by postDelayed's
     * command. It answers only while "run" is on and the license is valid; with an expired license
     * or "run" off it instead stops the service and cancels the alarm, and for the license case
     * also turns "run" off and tells the user.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if(prefs.getBoolean("run",false)){

            //Verificar licença
            if (!UtilDate.licencaExpirada(getApplicationContext())){

                String packageName = sbn.getPackageName();

                // Only an enabled WhatsApp variant is processed. The other codes are ignored by
                // this method.
                int code = matchNotificationCode(sbn);
                if (code == Constants.WHATSAPP_CODE) {

                    if(shouldBeIgnored(sbn)){ // Don't process if it should be ignored
                        return;
                    }

                    // Post times listed in timeStats are skipped; onDataChanged empties the list.
                    if (!timeStats.contains(sbn.getPostTime())){
                        Notification notify = sbn.getNotification();
                        String TITULO = notify.extras.getString(Notification.EXTRA_TITLE);
                        String CONTEUDO = notify.extras.getString(Notification.EXTRA_TEXT);

                        // The quick-reply action is what sends the answer back into the chat;
                        // without it, nothing below is processed.
                        Action action = NotificationUtils.getQuickReplyAction(notify, packageName);


                        if (TITULO != null && CONTEUDO != null) {
                            // A WhatsApp summary titled "WhatsApp" whose text counts messages
                            // across several chats names no single sender, so it is skipped.
                            if(CONTEUDO.contains("mensagens de conversas") && TITULO.equals("WhatsApp")){
                                //mensagem do whatsapp contendo 2 ou mais conversas
                                return;
                            }
                        }

                        // Title, text and quick-reply action must all be present before a sender
                        // name is derived.
                        if (TITULO != null && CONTEUDO != null && action != null){
                            String output = null;

                            // The title is reduced to a sender name in one of three ways, each
                            // ending in NFD normalization and removal of non-ASCII characters so
                            // accents vanish: "José" becomes "Jose". Here "Amigos (3 mensagens)"
                            // is cut before the "(" to "Amigos".
                            if(TITULO.contains(" mensagens)")){
                                //grupo -> Retirar (sem a palavra mensagens)
                                int index = TITULO.indexOf("(");
                                if(index != -1){
                                    output = TITULO.substring(0,index).trim();
                                }else {
                                    output = TITULO;
                                }

                                output = Normalizer.normalize(output, Normalizer.Form.NFD);
                                output = output.replaceAll("[^\\p{ASCII}]", "");
                            }else if(TITULO.contains("@")){
                                //Grupo -> Retirar (@)
                                int index = TITULO.indexOf("@");
                                output = TITULO.substring(0,index).trim();

                                output = Normalizer.normalize(output, Normalizer.Form.NFD);
                                output = output.replaceAll("[^\\p{ASCII}]", "");
                            }else{
                                //contato
                                output = Normalizer.normalize(TITULO.trim(), Normalizer.Form.NFD);
                                output = output.replaceAll("[^\\p{ASCII}]", "");
                                if(output.trim().contains(":")){
                                    output = output.substring(0,output.indexOf(":"));
                                }
                            }

                            // Only senders not on the ignore list are answered, and only the first
                            // time this exact name and text are seen since processados was last
                            // cleared.
                            if(verificarContatoIgnorado(output) && !processados.contains(String.format("%s: %s",output,CONTEUDO))){
                                // Formatting markers ```, *, ~ and _ are stripped from the name
                                // passed on; the processados key still uses the unstripped name.
                                String limpar = output.replaceAll("```","").replaceAll("\\*","")
                                        .replaceAll("~", "").replaceAll("_","");

                                Log.v(TAG,String.format("Processar %s para %s",CONTEUDO,limpar));
                                processados.add(String.format("%s: %s",output,CONTEUDO));

                                // Single quotes are removed from the sender before it reaches
                                // responderMsg and its queries.
                                responderMsg(action,limpar.replaceAll("'",""),CONTEUDO);
                            }

                        }

                    }
                }
            }else{
                // License expired: cancel the alarm, stop the service and its foreground
                // notification, turn "run" off so later calls take the outer else branch, then
                // post the end-of-trial notice; a failure while posting is only logged.
                if (pendingIntent != null) {
                    AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                    if (mManager != null) {
                        mManager.cancel(pendingIntent);
                    }
                }
                stopSelf();
                stopForeground(true);
                if(mNotificationManager != null){
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
                prefs.edit().putBoolean("run",false).apply();
                try {
                    sendNotification("Seu período de testes terminou","Clique para saber mais detalhes", getApplicationContext());
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
        }else{
            // "run" is off: tear down the alarm, the service and the foreground notification,
            // leaving preferences unchanged.
            if (pendingIntent != null) {
                AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                if (mManager != null) {
                    mManager.cancel(pendingIntent);
                }
            }
            stopSelf();
            stopForeground(true);
            if(mNotificationManager != null){
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }
    }

    /**
     * Returns false when the name equals an ignored contact's name exactly and case-sensitively,
     * and true otherwise, including when the list is null or empty.
     */
    private boolean verificarContatoIgnorado(String contato) {
        if(contatosIgnorados != null){
            for (ContatosIgnorados contatoIgnorado : contatosIgnorados) {
                if(contato.equals(contatoIgnorado.getNome())){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the reply list from a rule's stored replies by its order mode: 0 keeps all in stored
     * order, 1 keeps all sorted by String natural order, so "Zebra" sorts before "abc", and 2 or
     * any other value keeps one reply picked by rand. Only mode 0 accepts a null list. Each string
     * in the result is sent as a separate message.
     */
    private List<String> ordenarRespostas(List<Respostas> respostas, Rule rule){
        if(rule.getOrdemRespostas() == 0){
            // Não Aleatória
            List<String> list = new ArrayList<>();
            if(respostas != null){
                for (Respostas resposta : respostas) {
                    list.add(resposta.getResposta());
                }
            }
            return list;

        }else if(rule.getOrdemRespostas() == 1){
            //Ordenada
            List<String> rd = new ArrayList<>();
            for (Respostas resposta : respostas) {
                rd.add(resposta.getResposta());
            }
            Collections.sort(rd);

            return rd;
        }else if(rule.getOrdemRespostas() == 2){
            //Somente 1 resposta
            List<String> list = new ArrayList<>();
            // rand(0, size - 1) picks an index in range only when the list is non-empty, so an
            // empty list gives no answer.
            if(!respostas.isEmpty()){
                int index = rand(0,(respostas.size() - 1));
                list.add(respostas.get(index).getResposta());
            }
            return list;
        }else{
            List<String> list = new ArrayList<>();
            if(!respostas.isEmpty()){
                int index = rand(0,(respostas.size() - 1));
                list.add(respostas.get(index).getResposta());
            }
            return list;
        }
    }

    /**
     * Chooses at most one rule for the message and sends its replies. The repetition block can
     * stop everything first; a welcome rule that applies and has replies wins next; then rules
     * linked to the sender in RULECONTACTS, filtered by day, sorted by Rule.POR_TIPO and tried in
     * turn; if none matches, procurarRegraAll tries the rules for all contacts or all groups.
     */
    public void responderMsg(Action action, String remetente,String msg){

        if(bloqueioRepeticao(remetente)){
            return;
        }

        Rule mensagemWellcome = mensagemWellcome(remetente);
        if(mensagemWellcome != null){
            if(hasWellcomeMessageCorrespondent(action,remetente,mensagemWellcome,msg)){
                return;
            }
        }

        List<RuleContacts> resultRuleContacts = new ArrayList<>();


        boolean regraMatch = false;
        // A sender shown as a phone number such as "+1 23 4567-8901" has no saved name, so it is
        // matched by digits in the else branch; any other sender is matched by name.
        if(!remetente.matches("\\+\\d{1,3} \\d{2} \\d{4,5}-\\d{4}")){
            String group = String.valueOf(this.isGroup(remetente) ? Constants.TIPO_RULE_CONTACT_GROUP : Constants.TIPO_RULE_CONTACT_PEOPLE);
            // Aspas simples escapadas para o literal SQL
            String nome = remetente.replace("'", "''");
            // Rows match when NOME equals the sender or, through LIKE, starts with it, has at
            // least one more character and ends with a space; SQLite LIKE ignores case for ASCII
            // letters. TYPE must be the group or people code chosen by isGroup.
            String QUERY = "SELECT * FROM RULECONTACTS WHERE " +
                    "(NOME = '" + nome + "'" +
                    " OR NOME LIKE '" + nome + "%_ ')" +
                    " AND TYPE = " + group;
            resultRuleContacts = new StringQuery<>(RuleContacts.class, QUERY).queryList();

        }else{
            //Verificar mensagem por numero de telefone
            String group = String.valueOf(Constants.TIPO_RULE_CONTACT_PEOPLE);
            String QUERY = "SELECT * FROM RULECONTACTS WHERE (NOME" +
                    " not like '%[^0-9]*%') AND TYPE = " + group;

            // Each stored name's digits must be a prefix of the sender's digits: "+1 23" (digits
            // "123") matches "+1 23 4567-8901" (digits "12345678901"). Names with no digits are
            // skipped, since an empty prefix would match every number.
            List<RuleContacts> contatos = new StringQuery<>(RuleContacts.class, QUERY).queryList();
            for (RuleContacts contato : contatos) {
                if (!contato.getNome().replaceAll("[^\\d]", "").isEmpty()) {
                    if (remetente.replaceAll("[^\\d]", "").startsWith(contato.getNome().replaceAll("[^\\d]", ""))) {
                        resultRuleContacts.add(contato);
                    }
                }
            }
        }

        if(!resultRuleContacts.isEmpty()){
            List<Rule> result = new ArrayList<>();

            // Somente regras válidas para o dia
            for (int i = 0; i < resultRuleContacts.size(); i++) {
                // Rows without a linked rule are dropped before the day test.
                if(resultRuleContacts.get(i).getRule() != null){
                    boolean diaValido = UtilDate.testarDiaRegra(resultRuleContacts.get(i).getRule());
                    if(diaValido){
                        result.add(resultRuleContacts.get(i).getRule());
                    }
                }
            }

            //Por tipo
            Collections.sort(result, Rule.POR_TIPO);

            // Rules are tried in sorted order and the first match ends the search; inactive rules
            // are passed over.
            for (int i = 0; i < result.size(); i++) {
                Rule rule = result.get(i);
                if(rule.isActive()){

                    List<Respostas> respostas = rule.getRespostas();
                    // Rules with stored replies go through token matching; those without replies
                    // can only match as DialogFlow rules in the else branch.
                    if(!respostas.isEmpty()){
                        // The rule text holds alternatives split by "|", each trimmed and
                        // lowercased: "oi | bom dia" gives "oi" and "bom dia", and any one of them
                        // matching selects the rule.
                        String[] tokens = rule.getRule().split("\\|");
                        for(String sm : tokens) {

                            String regra = sm.trim().toLowerCase();
                            // Exact type: the whole message must equal the token, ignoring case.
                            if(rule.getTipoRegra() == Constants.TIPO_DE_REGRA_EXATO){

                                //Identica
                                if (regra.equalsIgnoreCase(msg.toLowerCase())){
                                    sendMessage(action,ordenarRespostas(respostas,rule), remetente, rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                    regraMatch = true;
                                    break;
                                }
                            }else{

                                // REGRA DIALOGFLOW
                                if(rule.getTipoRegra() == Constants.TIPO_DE_REGRA_I_A_ARBOT){
                                    // A DialogFlow rule with a token takes the message whatever
                                    // its text, so it matches on the first token checked.
                                    if(!rule.getTokenDialogFlow().isEmpty()){
                                        sendMessageDialogFlow(action,msg,remetente, rule);
                                        regraMatch = true;
                                        break;
                                    }

                                }else if(rule.getTipoRegra() == Constants.TIPO_DE_REGRA_CONTEM){
                                    //Similar
                                    if (regra.equals(Constants.ALL_MESSAGES)){
                                        sendMessage(action,ordenarRespostas(respostas,rule), remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                        regraMatch = true;
                                        break;
                                    }else if (msg.toLowerCase().contains(regra.toLowerCase()) && rule.getTipoResposta() == Constants.TIPO_RESPOSTA_QUALQUER_LUGAR){ //Contem
                                        sendMessage(action,ordenarRespostas(respostas,rule), remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                        regraMatch = true;
                                        break;
                                    }else if (msg.toLowerCase().startsWith(regra.toLowerCase()) && rule.getTipoResposta() == Constants.TIPO_RESPOSTA_COMECA_COM){ //Começa
                                        sendMessage(action,ordenarRespostas(respostas,rule), remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                        regraMatch = true;
                                        break;
                                    }else if (msg.toLowerCase().endsWith(regra.toLowerCase()) && rule.getTipoResposta() == Constants.TIPO_RESPOSTA_TERMINA_COM){ //Termina
                                        sendMessage(action,ordenarRespostas(respostas,rule),remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                        regraMatch = true;
                                        break;
                                    }
                                }else if(rule.getTipoRegra() == Constants.TIPO_DE_REGRA_EXPRESSAO_REGULAR){
                                    //Menssagem Contem uma das palavras
                                    String[] strings = msg.split(" ");
                                    for (String string : strings) {
                                        if (string.toLowerCase().matches(regra.toLowerCase().trim())) {
                                            regraMatch = true;
                                            sendMessage(action, ordenarRespostas(respostas, rule), remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
                                            break;
                                        }
                                    }
                                    // Leaves the token loop; the regraMatch check after it then
                                    // leaves the rule loop.
                                    if(regraMatch){
                                        break;
                                    }
                                }
                            }
                        }
                        if(regraMatch){
                            break;
                        }
                    }else{
                        // A rule with no stored replies can still answer when it is a DialogFlow
                        // rule with a token, since its answers come from the service.
                        if(rule.getTipoRegra() == Constants.TIPO_DE_REGRA_I_A_ARBOT){
                            if(!rule.getTokenDialogFlow().isEmpty()){
                                sendMessageDialogFlow(action,msg,remetente, rule);
                                regraMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
            // Nothing matched among the sender's own rules, so the general rules get a chance.
            if(!regraMatch){
                procurarRegraAll(action, remetente, msg);
            }

        }else{
            procurarRegraAll(action, remetente, msg);
        }
    }

    /**
     * Loads active, non-welcome rules flagged for all contacts or, for a group sender, for all
     * groups, and tries them in query order without the POR_TIPO sort. Tokens match as in
     * responderMsg, and the method returns as soon as one reply is scheduled or one DialogFlow
     * request is started.
     */
    private void procurarRegraAll(Action action, String remetente, String msg) {
        //Verificar Regras de todos
        List<Rule> result = new ArrayList<>();


        if(!isGroup(remetente)){
            result = SQLite.select().from(Rule.class)
                    .where(Rule_Table.allContact.eq(true))
                    .and(Rule_Table.tipoRegra.notEq(Constants.TIPO_DE_REGRA_BEM_VINDO))
                    .and(Rule_Table.active.eq(true)).queryList();

        }else{
            result = SQLite.select().from(Rule.class)
                    .where(Rule_Table.allGroups.eq(true))
                    .and(Rule_Table.tipoRegra.notEq(Constants.TIPO_DE_REGRA_BEM_VINDO))
                    .and(Rule_Table.active.eq(true)).queryList();
        }


        for (int i = 0; i < result.size(); i++) {
            // Rules outside their valid days are skipped here, as in responderMsg.
            boolean testarDiaRegra = UtilDate.testarDiaRegra(result.get(i));
            if(testarDiaRegra){
                String[] tokens = result.get(i).getRule().split("\\|");
                for(String str : tokens) {
                    String regra = str.trim().toLowerCase();

                    if(result.get(i).getTipoRegra() == Constants.TIPO_DE_REGRA_I_A_ARBOT){
                        if(!result.get(i).getTokenDialogFlow().isEmpty()) {
                            sendMessageDialogFlow(action,msg,remetente, result.get(i));
                            return;
                        }
                    }else {
                        if(result.get(i).getTipoRegra() == Constants.TIPO_DE_REGRA_EXATO){

                            if (regra.equalsIgnoreCase(msg.toLowerCase())){
                                sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                return;
                            }
                        }else if(result.get(i).getTipoRegra() == Constants.TIPO_DE_REGRA_CONTEM){

                            if (regra.equals(Constants.ALL_MESSAGES)) {
                                sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                return;
                            }else if (msg.toLowerCase().contains(regra.toLowerCase()) && result.get(i).getTipoResposta() == Constants.TIPO_RESPOSTA_QUALQUER_LUGAR){
                                sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                return;
                            }else if (msg.toLowerCase().startsWith(regra.toLowerCase()) && result.get(i).getTipoResposta() == Constants.TIPO_RESPOSTA_COMECA_COM){
                                sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                return;
                            }else if (msg.toLowerCase().endsWith(regra.toLowerCase()) && result.get(i).getTipoResposta() == Constants.TIPO_RESPOSTA_TERMINA_COM){
                                sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                return;
                            }
                        }else if(result.get(i).getTipoRegra() == Constants.TIPO_DE_REGRA_EXPRESSAO_REGULAR){
                            //Menssagem Contem uma das palavras
                            String[] strings = msg.split(" ");
                            for (String string : strings) {
                                if(string.toLowerCase().matches(regra.toLowerCase())){
                                    sendMessage(action,ordenarRespostas(result.get(i).getRespostas(),result.get(i)), remetente,rand(result.get(i).getAtrasoMinimo(),result.get(i).getAtrasoMaximo()),msg);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the welcome rule's replies when the sender may receive them and returns true so
     * responderMsg stops. A rule not marked for all groups (or all contacts, for a person) needs a
     * RULECONTACTS row with this rule id, the sender's name and the matching type. It returns
     * false when that row is missing or the rule has no replies, and normal matching then
     * proceeds.
     */
    private boolean hasWellcomeMessageCorrespondent(final Action action, final String remetente, final Rule rule, final String msg) {
        boolean hasMensagemWallcomeRespostas;
        if(isGroup(remetente)){
            if(!rule.isAllGroups()){
                RuleContacts ruleContacts = SQLite.select().from(RuleContacts.class)
                        .where(RuleContacts_Table.type.eq(Constants.TIPO_RULE_CONTACT_GROUP))
                        .and(RuleContacts_Table.rule_id.eq(rule.getId()))
                        .and(RuleContacts_Table.nome.eq(remetente)).querySingle();

                if(ruleContacts == null){
                    //Não responder
                    return false;
                }
            }

            // Replies are read from Respostas by rule id rather than through rule.getRespostas.
            List<Respostas> respostas = SQLite.select().from(Respostas.class)
                    .where(Respostas_Table.rule_id.eq(rule.getId())).queryList();

            if(!respostas.isEmpty()){
                hasMensagemWallcomeRespostas = true;
                sendMessage(action,ordenarRespostas(respostas, rule),remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
            }else{
                hasMensagemWallcomeRespostas = false;
            }
        }else {
            if(!rule.isAllContact()) {
                RuleContacts ruleContacts = SQLite.select().from(RuleContacts.class)
                        .where(RuleContacts_Table.type.eq(Constants.TIPO_RULE_CONTACT_PEOPLE))
                        .and(RuleContacts_Table.rule_id.eq(rule.getId()))
                        .and(RuleContacts_Table.nome.eq(remetente)).querySingle();

                if(ruleContacts == null){
                    //não responder
                    return false;
                }
            }

            List<Respostas> respostas = SQLite.select().from(Respostas.class)
                    .where(Respostas_Table.rule_id.eq(rule.getId())).queryList();

            if(!respostas.isEmpty()){
                hasMensagemWallcomeRespostas = true;
                sendMessage(action,ordenarRespostas(respostas,rule),remetente,rand(rule.getAtrasoMinimo(),rule.getAtrasoMaximo()),msg);
            }else{
                hasMensagemWallcomeRespostas = false;
            }
        }

        return hasMensagemWallcomeRespostas;
    }


    /***
     * Método utilizado para verificar se o contato é Contato ou Grupo
     * Verifica segundo a lista de contatos nativa do aparelho celular
     * @param remetente Nome do remetente
     * @return True se for um grupo, senão False
     */
    private boolean isGroup(String remetente) {
        // Phone-formatted senders are always people; any other sender counts as a person only with
        // an exact, case-sensitive name match in the device contact list.
        if(!remetente.matches("\\+\\d{1,3} \\d{2} \\d{4,5}-\\d{4}")){
            if(contacts != null){
                for (RuleContacts contact : contacts) {
                    if(contact != null){
                        if(contact.getNome() != null){
                            if(contact.getNome().equals(remetente)){
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }else{
            return false;
        }
    }

    /***
     * Método utilizado para verificar se existe Mensagem de Boas vindas e se o contato possui permissão para receber
     * A mensagem de boas vindas só é enviada se o contato não foi respondido nos últimos 3 dias
     * @param remetente Nome do remetente
     * @return Instancia da regra que possui a Mensagem de Boas vindas, caso não tenha, retorna null ou é erro
     */
    public Rule mensagemWellcome(String remetente) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -3); //3 days back
        try{
            // Any non-test reply to this sender in the last three days suppresses the welcome;
            // otherwise the first active welcome rule found is returned, or null if there is none.
            ContatosRespondidos contatosRespondidos = respondidoDesde(remetente, c);

            if(contatosRespondidos == null){
                return SQLite.select().from(Rule.class)
                        .where(Rule_Table.tipoRegra.eq(Constants.TIPO_DE_REGRA_BEM_VINDO))
                        .and(Rule_Table.active.eq(true)).querySingle();
            }else{
                return null;
            }
        }catch (Exception e){
            Crashlytics.logException(e);
            // If any query above fails, the Rule table is created again if it is missing; the
            // stored rules are kept. The method then falls through and returns null.
            DatabaseWrapper wrapper = FlowManager.getWritableDatabase(AppDatabase.class);
            ModelAdapter<Rule> ruleAdapter = FlowManager.getModelAdapter(Rule.class);
            wrapper.execSQL(ruleAdapter.getCreationQuery());
        }
        return null;
    }

    /***
     * Bloqueio de repetição: com "bloqueioOn", o contato respondido nos últimos "bloqueioRepeticao"
     * minutos não é respondido de novo
     * @param remetente Nome do remetente
     * @return True se o contato não deve ser respondido agora
     */
    private boolean bloqueioRepeticao(String remetente) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if(!prefs.getBoolean("bloqueioOn", false)){
            return false;
        }
        Calendar c = Calendar.getInstance();
        // With "bloqueioRepeticao" at 30 the window starts 30 minutes ago, and a non-test reply
        // recorded at or after that moment blocks this one; at 0 the window starts now.
        c.add(Calendar.MINUTE, -prefs.getInt("bloqueioRepeticao", 0));
        return respondidoDesde(remetente, c) != null;
    }

    /***
     * Resposta (não de teste) enviada ao contato a partir de um momento
     * @param remetente Nome do remetente
     * @param desde Início do período
     * @return Uma resposta do período, ou null se não houve
     */
    private ContatosRespondidos respondidoDesde(String remetente, Calendar desde) {
        // Only the contato column is selected, so the returned model serves as a non-null marker;
        // test rows never count.
        return SQLite.select(ContatosRespondidos_Table.contato).from(ContatosRespondidos.class)
                .where(ContatosRespondidos_Table.contato.eq(remetente))
                .and(ContatosRespondidos_Table.date.greaterThanOrEq(desde.getTime()))
                .and(ContatosRespondidos_Table.test.eq(false)).querySingle();
    }

    /**
     * Returns a random int from min to max inclusive when Math.random() is above zero: for rand(2,
     * 5), intervalo lies in (0, 4), its ceiling is 1 to 4, and subtracting 1 then adding 2 gives 2
     * to 5. With min equal to max the result is min. Callers use it for reply delays in seconds
     * and for list indexes.
     */
    int rand(int min, int max) {
        double intervalo = (Math.random() * (max - min + 1));
        return (int) (Math.ceil(intervalo) - 1 + min);
    }

    /**
     * Sends the message to the DialogFlow agent whose client token is stored in the rule. The
     * request runs on a new thread because textRequest makes a network call, and the collected
     * answers are posted back to the Handler of the calling thread, where sendMessage runs.
     * Unknown language codes fall back to Brazilian Portuguese.
     */
    private void sendMessageDialogFlow(final Action action, final String message, final String remetente, final Rule rule) {
        AIConfiguration.SupportedLanguages language;
        switch (rule.getLanguageARBOT()){
            case Constants.LANGUAGE_IA_ARBOT_PortugueseBrazil: language = AIConfiguration.SupportedLanguages.PortugueseBrazil; break;
            case Constants.LANGUAGE_IA_ARBOT_English: language = AIConfiguration.SupportedLanguages.English; break;
            case Constants.LANGUAGE_IA_ARBOT_Spanish: language = AIConfiguration.SupportedLanguages.Spanish; break;
            default: language = AIConfiguration.SupportedLanguages.PortugueseBrazil; break;
        }

        final ai.api.android.AIConfiguration configuration = new ai.api.android.AIConfiguration(rule.getTokenDialogFlow().trim(),
                language, ai.api.android.AIConfiguration.RecognitionEngine.System);

        final AIService aiService = AIService.getService(getApplicationContext(), configuration);
        final AIRequest aiRequest = new AIRequest();
        aiRequest.setQuery(message);

        // Created here, on the calling thread, so the later post returns to that thread's Looper;
        // a Handler built inside the worker thread would have no Looper.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AIResponse response;
                try {
                    // A service error is logged and the message gets no answer.
                    response = aiService.textRequest(aiRequest);
                }catch (AIServiceException e){
                    Crashlytics.logException(e);
                    return;
                }
                if (response != null) {
                    final Result result = response.getResult();
                    final List<String> lista = new ArrayList<>();

                    if (result.getFulfillment() != null && result.getFulfillment().getMessages() != null) {
                        for (final ResponseMessage responseMessage : result.getFulfillment().getMessages()) {
                            if (responseMessage instanceof ResponseMessage.ResponseSpeech) {
                                String s = String.valueOf(((ResponseMessage.ResponseSpeech) responseMessage).getSpeech());
                                // The speech is a list, so s reads "[text]": the cut drops the two
                                // brackets, and "[]" (no speech) is skipped.
                                if (s.length() > 2) {
                                    lista.add(s.substring(1, s.length() - 1));
                                }
                            } else if (responseMessage instanceof ResponseMessage.ResponseCard) {
                                ResponseMessage.ResponseCard card = (ResponseMessage.ResponseCard) responseMessage;
                                // Cards become "title : subtitle"; a null title or subtitle
                                // appears as "null" in the text.
                                String s = card.getTitle() + " : " + card.getSubtitle();
                                if (s.length() > 2) {
                                    lista.add(s);
                                }
                            }
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Delays above three seconds lose three: a draw of 10 gives 7,
                                // while draws of 3 or less stay as they are.
                                int atraso = rand(rule.getAtrasoMinimo(), rule.getAtrasoMaximo());
                                if (atraso > 3) {
                                    atraso -= 3;
                                }
                                sendMessage(action, lista, remetente, atraso, message);
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Schedules the replies after atraso seconds on a Handler tied to the calling thread's Looper;
     * with -1 nothing is scheduled, though the queue entry is still added. When the task runs,
     * each reply is sent through the quick-reply action in list order, a non-test
     * ContatosRespondidos row is saved asynchronously, and the foreground notification is rebuilt
     * to show it. Any exception is logged and ends the task.
     */
    private void sendMessage(final Action action, final List<String> respostas, final String remetente, int atraso,final String mensagem) {
        fila.add(String.format("%s | %s",remetente,mensagem));
        if(atraso != -1) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        StringBuilder sb = new StringBuilder();
                        for (String msg : respostas) {
                            action.sendReply(getApplicationContext(), msg);
                            fila.remove(String.format("%s | %s",remetente,mensagem));
                            sb.append(msg);
                            sb.append(" & ");
                        }
                        ContatosRespondidos contato = new ContatosRespondidos();
                        contato.setContato(remetente);
                        contato.setDate(new Date());
                        contato.setMensagem(mensagem);
                        contato.setTest(false);
                        // Replies are joined with " & " and the tail cut at the last "&": ["Oi",
                        // "Tchau"] gives "Oi & Tchau & ", stored as "Oi & Tchau". An empty list
                        // makes lastIndexOf return -1, the substring throws, and the catch logs it
                        // with no row saved.
                        contato.setRespostas(sb.toString().substring(0, sb.toString().lastIndexOf("&")).trim());
                        contato.async().save();

                        // A set mNotificationManager means getNotification has run;
                        // notificarResposta calls the manager without its own check and relies on
                        // this one.
                        if (mNotificationManager != null) {
                            mNotificationManager.notify(NOTIFICATION_ID, getNotification(getApplicationContext()));
                            notificarResposta(contato);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, atraso * 1000);
        }
    }

    /**
     * Maps the notification's package to a source code. Each WhatsApp variant returns
     * WHATSAPP_CODE unless the user turned it off; that flag is a preference keyed by the package
     * name itself and defaults to on.
     */
    private int matchNotificationCode(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        SharedPreferences prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);

        switch (packageName) {
            case Constants.FACEBOOK_MESSENGER_PACK_NAME:
                return Constants.FACEBOOK_CODE;
            case Constants.WHATSAPP_PACK_NAME:
                if(prefs.getBoolean(Constants.WHATSAPP_PACK_NAME,true)){
                    return Constants.WHATSAPP_CODE;
                }else{
                    return Constants.OTHER_NOTIFICATIONS_CODE;
                }
            case Constants.WHATSAPP_BUSSINES_PACK_NAME:
                if(prefs.getBoolean(Constants.WHATSAPP_BUSSINES_PACK_NAME,true)){
                    return Constants.WHATSAPP_CODE;
                }else{
                    return Constants.OTHER_NOTIFICATIONS_CODE;
                }
            case Constants.GB_WHATSAPP_PACK_NAME:
                if(prefs.getBoolean(Constants.GB_WHATSAPP_PACK_NAME,true)){
                    return Constants.WHATSAPP_CODE;
                }else{
                    return Constants.OTHER_NOTIFICATIONS_CODE;
                }
            case Constants.INSTAGRAM_PACK_NAME:
                return Constants.INSTAGRAM_CODE;
            case Constants.FACEBOOK_PACK_NAME:
                return Constants.FACEBOOK_CODE;
            default:
                return Constants.OTHER_NOTIFICATIONS_CODE;
        }
    }

    /***
     * Enviar Notificação Sistema - Término dos testes gratuítos
     * @param titulo do Título
     * @param texto do máesagem de conteúdo
     * @param context Context
     */
    private void sendNotification(String titulo, String texto, Context context) {
        // Creates the channel whose id is the package name, the same channel the foreground
        // notification uses; creating a channel that already exists keeps its user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), name,importance);
            if(mNotificationManager!=null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent intent = new Intent(context, FimPeriodoTestesActivity.class);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // The back stack puts MainActivity under the end-of-trial screen, so pressing back from it
        // leads into the app.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.logo_whatbot_orange)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_whatbot_orange))
                .setColor(Color.RED)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setContentIntent(pendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(context.getPackageName());
        }

        mBuilder.setAutoCancel(true);

        Notification notify = mBuilder.build();

        if(mNotificationManager!=null) {
            // Id 2 differs from NOTIFICATION_ID, so this notice does not replace the foreground
            // notification.
            mNotificationManager.notify(2, notify);
        }
    }

    /***
     * Avisa o usuário de cada resposta enviada, quando "notificar" está ligado
     * @param contato Contato respondido e suas respostas
     */
    private void notificarResposta(ContatosRespondidos contato) {
        // Runs only with the NOTIFY_MESSAGE_RESPONDER preference on; the id is the contact name's
        // hash, so a newer reply to the same contact replaces the earlier alert instead of
        // stacking.
        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(Constants.NOTIFY_MESSAGE_RESPONDER, false)){
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName())
                    .setSmallIcon(R.drawable.logo_whatbot_orange)
                    .setContentTitle(contato.getContato())
                    .setContentText(contato.getRespostas())
                    .setAutoCancel(true);
            mNotificationManager.notify(contato.getContato().hashCode(), mBuilder.build());
        }
    }

    /**
     * Builds the ongoing foreground notification and, as a side effect, caches the
     * NotificationManager in mNotificationManager, which other methods need before touching the
     * manager. Tapping it opens MainActivity with its parent stack.
     */
    private Notification getNotification(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(getPackageName(), name,importance);
            if(mNotificationManager!=null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, getPackageName())
                .setSmallIcon(R.drawable.logo_whatbot_orange)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_whatbot_orange))
                .setColor(Color.RED)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(getPackageName());
        }

        mBuilder.setAutoCancel(true);
        // setMensagensRespondidas runs two database queries, so every rebuild of this notification
        // reads the reply table.
        return setMensagensRespondidas(mBuilder).build();

    }

    /**
     * Fills the expanded inbox view with up to the ten newest non-test replies, each as "contact:
     * message -> replies", shows the total count of non-test replies as summary text and puts the
     * newest one in the collapsed text; with no replies both the title and the text say none were
     * answered.
     */
    private NotificationCompat.Builder setMensagensRespondidas(NotificationCompat.Builder b) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        List<ContatosRespondidos> result = SQLite.select().from(ContatosRespondidos.class)
                .where(ContatosRespondidos_Table.test.eq(false))
                .orderBy(ContatosRespondidos_Table.date, false)
                .limit(10)
                .queryList();

        // The count comes from loading every non-test row and taking the list size.
        List<ContatosRespondidos> resultCount = SQLite.select().from(ContatosRespondidos.class)
                .where(ContatosRespondidos_Table.test.eq(false))
                .queryList();

        if(!resultCount.isEmpty()){
            inboxStyle.setSummaryText(String.valueOf(resultCount.size()));
            inboxStyle.setBigContentTitle("Mensagens Respondidas:");
        }else{
            inboxStyle.setBigContentTitle("Nenhuma mensagem respondida");
            b.setContentText("Nenhuma mensagem respondida");
        }

        for (ContatosRespondidos contatosRespondidos : result) {
            inboxStyle.addLine(contatosRespondidos.getContato() + ": " + contatosRespondidos.getMensagem() + " -> " + contatosRespondidos.getRespostas());
        }

        if(!result.isEmpty()){
            ContatosRespondidos contatosRespondidos = result.get(0);
            b.setContentText(contatosRespondidos.getContato() + ": " + contatosRespondidos.getMensagem() + " -> " + contatosRespondidos.getRespostas());
        }
        // Moves the big view style object into the notification object.
        b.setStyle(inboxStyle);
        b.setAutoCancel(true);
        return b;
    }

    /**
     * For duplicate-checked packages, when a notification this service already handled is removed,
     * its hash leaves notifHandled and its title hash is remembered with the content hash in
     * previouslyDismissed, so shouldBeIgnored skips a repost of the same content. Notifications
     * without a title are not recorded.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn != null && duplicateReplyPackages.contains(sbn.getPackageName())) {
            int hashCode = getHashCode(sbn);

            // notifHandled holds boxed Integers; indexOf finds the value, and remove with an int
            // argument then removes by that position.
            int indexOfHash = notifHandled.indexOf(hashCode);
            if (indexOfHash > -1) {
                notifHandled.remove(indexOfHash);
                Bundle extras = NotificationCompat.getExtras(sbn.getNotification());
                String title = "";
                if (extras != null) {
                    title = NotificationContentUtils.getTitle(extras);
                }
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                int titleHash = title.hashCode();
                if (previouslyDismissed.containsKey(titleHash)) {
                    previouslyDismissed.put(titleHash, hashCode);
                } else {
                    if (previouslyDismissed.size() >= 5) {
                        previouslyDismissed.remove(previouslyDismissed.size() - 1);
                    }
                    previouslyDismissed.put(titleHash, hashCode);
                }
            }
        }
    }

    /**
     * Returns true only for duplicate-checked packages whose content hash is still in notifHandled
     * or was recorded on a dismissal; notifications from any other package are never ignored.
     */
    private boolean shouldBeIgnored(StatusBarNotification sbn) {
        if (!duplicateReplyPackages.contains(sbn.getPackageName())) {
            return false;
        }
        boolean b = false;
        int hashCode = getHashCode(sbn);
        if (notifHandled.indexOf(hashCode) > -1) {
            b = true;
        } else {
            b = previouslyDismissed.containsValue(hashCode);
        }
        return b;
    }

    /**
     * Hash of title + message + package, so two notifications with the same texts from the same
     * package give the same value whatever their ids. Missing extras leave both texts empty, and
     * the hash then depends on the package alone.
     */
    private int getHashCode(StatusBarNotification sbn) {
        Bundle extras = NotificationCompat.getExtras(sbn.getNotification());
        String title = "";
        String message = "";
        if (extras != null) {
            title = com.robj.notificationhelperlibrary.utils.NotificationUtils.getTitle(extras);
            message = com.robj.notificationhelperlibrary.utils.NotificationUtils.getMessage(extras);
        }
        String hash = title + message + sbn.getPackageName();
        return hash.hashCode();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    private void handleSbn(final StatusBarNotification sbn) {
        // The notification is queued through postDelayed unless its key equals lastRemovedKey; the
        // key is reset either way, so the skip applies only once.
        if (!lastRemovedKey.equals(getKey(sbn)))
            postDelayed(sbn);
        lastRemovedKey = "";
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    private String getKey(StatusBarNotification sbn) {
        // getKey exists from Lollipop on; earlier versions fall back to the numeric id as text.
        return VersionUtils.isLollipop() ? sbn.getKey() : String.valueOf(sbn.getId());
    }


    /**
     * Holds each notification for 200 ms on the worker thread before passing it to
     * onNotificationPosted, so related notifications can be merged first. If an equal entry is
     * already pending and the new one is a group summary, only its dismiss key is copied to the
     * pending entry and the new one is dropped. If the pending entry was the summary, its dismiss
     * key moves to the new one, and the old entry's future is cancelled and the entry removed.
     */
    private void postDelayed(final StatusBarNotification sbn) {
        final PendingNotification pendingNotification = new PendingNotification(sbn);

        int index = this.pending.indexOf(pendingNotification);
        if (index >= 0) {
            // the notification is already pending
            // let's check if this is a group summary notification
            boolean alreadyFound = false;
            try {
                if (NotificationCompat.isGroupSummary(sbn.getNotification())) {
                    // the new notification is the group summary
                    // store the new notification key in the pending one
                    PendingNotification oldNotif = this.pending.get(index);
                    oldNotif.setDismissKey(pendingNotification.getDismissKey());
                    return;
                } else {
                    // the old notification was the group summary already
                    index = this.pending.indexOf(pendingNotification);
                    if (index >= 0 && NotificationCompat.isGroupSummary(this.pending.get(index).getSbn().getNotification())) {
                        alreadyFound = true;
                        PendingNotification oldNotif = this.pending.get(index);
                        pendingNotification.setDismissKey(oldNotif.getDismissKey());
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // An index that went stale between lookups is only printed, and scheduling
                // continues.
                e.printStackTrace();
            }

            if (alreadyFound && this.pending.size() > index) {
                // remove the old notification from the pending notifications
                this.pending.get(index).getScheduledFuture().cancel(false);
                this.pending.remove(index);
            }
        }

        Runnable command = new Runnable() {
            @Override
            public void run() {

                // Each run takes the oldest pending entry, not necessarily the one that scheduled
                // it, marks its hash as handled for duplicate-checked packages, and processes it
                // only on Lollipop and later.
                if (NotificationService.this.pending.size() > 0) {
                    PendingNotification pn = NotificationService.this.pending.get(0);
                    NotificationService.this.pending.remove(0);

                    // check if duplicate
                    if (duplicateReplyPackages.contains(pn.getSbn().getPackageName())) {
                        notifHandled.add(getHashCode(pn.getSbn()));
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        onNotificationPosted(pn.getSbn());
                    }
                }

            }
        };
        // The future is stored in the entry before it joins the list, so a later duplicate found
        // in pending can cancel it.
        pendingNotification.setScheduledFuture(worker.schedule(command, 200, TimeUnit.MILLISECONDS));
        this.pending.add(pendingNotification);
    }

}
