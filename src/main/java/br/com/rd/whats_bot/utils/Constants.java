/*
 * Gathers app-wide constants in one interface: app package names, answer-order and rule-type
 * codes, language codes, action strings, storage keys, and time spans in milliseconds.
 */
package br.com.rd.whats_bot.utils;

public interface Constants {

    /**
     * Package names of the messaging apps the code can refer to by name.
     */
    String WHATSAPP_PACK_NAME = "com.whatsapp";
    String WHATSAPP_BUSSINES_PACK_NAME = "com.whatsapp.w4b";
    String GB_WHATSAPP_PACK_NAME = "com.gbwhatsapp";
    String FACEBOOK_PACK_NAME = "com.facebook.katana";
    String FACEBOOK_MESSENGER_PACK_NAME = "com.facebook.orca";
    String INSTAGRAM_PACK_NAME = "com.instagram.android";

    /**
     * Codes for answer ordering: all answers in order (0), all answers shuffled (1), or one random
     * answer (2).
     */
    int ORDEM_RESPOSTA_TODAS_ORDEM = 0;
    int ORDEM_RESPOSTA_TODAS_ALEATORIA = 1;
    int ORDEM_RESPOSTA_UMA_ALEATORIA = 2;

    String STARTFOREGROUND_ACTION = "STARTFOREGROUND_ACTION";
    String STOPFOREGROUND_ACTION = "STOPFOREGROUND_ACTION";
    String FEEBBACK_EMAIL_ADDRESS = "contato@feedback.example";
    /**
     * The Java literal is a backslash followed by an asterisk. Read as a regular expression, it
     * matches a literal "*" character.
     */
    String ALL_MESSAGES = "\\*";
    String NOTIFY_MESSAGE_RESPONDER = "notificar";
    /**
     * Short string keys for stored settings. Code reading and writing them must use the same
     * constant.
     */
    String FIRST_OPEN = "firt_open";
    String TIME_INIT = "time_first_open";
    String TIME_LICENSE = "time_license";
    String NUMERO_SALVO = "num_salvo";
    String NUMERO_N_INFORMADO = "num_n_informado";
    String DEFAULT_MIN_DELAY_RESPONDER = "default_min_delay_responder";
    String DEFAULT_MAX_DELAY_RESPONDER = "default_max_delay_responder";


    /**
     * Numeric codes for the source of a notification.
     */
    int INSTAGRAM_CODE = 3;
    int WHATSAPP_CODE = 2;
    int FACEBOOK_CODE = 1;
    int OTHER_NOTIFICATIONS_CODE = 4;

    /**
     * 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000. The L suffix is needed because
     * the value exceeds int range.
     */
    long TEMPO_1_ANO = 31536000000L;
    /**
     * 7 days in milliseconds: 7 × 86,400,000 = 604,800,000, which still fits in an int literal.
     */
    long TEMPO_7_DIAS = 604800000;


    /**
     * Rule-type codes from 0 to 6. Code that switches on a rule's type must use these same values.
     */
    int TIPO_DE_REGRA_EXATO = 0;
    int TIPO_DE_REGRA_I_A_ARBOT = 1;
    int TIPO_DE_REGRA_CONTEM = 2;
    int TIPO_DE_REGRA_EXPRESSAO_REGULAR = 3;
    int TIPO_DE_REGRA_BEM_VINDO = 4;
    int TIPO_DE_REGRA_SEQUENCIA = 5;
    int TIPO_DE_REGRA_FOLLOWUP = 6;

    /**
     * Language codes for the rule type named TIPO_DE_REGRA_I_A_ARBOT, numbered consecutively from
     * 0 to 16.
     */
    int LANGUAGE_IA_ARBOT_PortugueseBrazil = 0;
    int LANGUAGE_IA_ARBOT_English = 1;
    int LANGUAGE_IA_ARBOT_Spanish = 2;
    int LANGUAGE_IA_ARBOT_Italian = 3;
    int LANGUAGE_IA_ARBOT_ChineseChina = 4;
    int LANGUAGE_IA_ARBOT_ChineseHongKong = 5;
    int LANGUAGE_IA_ARBOT_ChineseTaiwan = 6;
    int LANGUAGE_IA_ARBOT_EnglishUS = 7;
    int LANGUAGE_IA_ARBOT_EnglishGB = 8;
    int LANGUAGE_IA_ARBOT_Dutch = 9;
    int LANGUAGE_IA_ARBOT_French = 10;
    int LANGUAGE_IA_ARBOT_German = 11;
    int LANGUAGE_IA_ARBOT_Japanese = 12;
    int LANGUAGE_IA_ARBOT_Korean = 13;
    int LANGUAGE_IA_ARBOT_Portuguese = 14;
    int LANGUAGE_IA_ARBOT_Russian = 15;
    int LANGUAGE_IA_ARBOT_Ukrainian = 16;

    /**
     * Codes for where a match may occur in a message: anywhere (0), at the start (1) or at the end
     * (2).
     */
    int TIPO_RESPOSTA_QUALQUER_LUGAR = 0;
    int TIPO_RESPOSTA_COMECA_COM = 1;
    int TIPO_RESPOSTA_TERMINA_COM = 2;

    int PERIODO_24_HORAS = -1;

    /**
     * Codes telling whether a rule contact is a person (0) or a group (1).
     */
    int TIPO_RULE_CONTACT_PEOPLE = 0;
    int TIPO_RULE_CONTACT_GROUP = 1;



}
