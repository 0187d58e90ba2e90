/*
 * Plain mutable holder for one chat message: its text, date-hour string, the other party's name
 * and id, whether it was sent by this user, a status code and a server id. It has no logic of its
 * own.
 */
package br.com.rd.whats_bot.itens;

public class ItemMessage {

    /**
     * Not set by the full constructor, so it stays 0 until setIdServer is called.
     */
    private long idServer;
    private String message;
    private String dateHour;
    private String forName;
    private String forId;
    /**
     * True marks a message sent by this user rather than received.
     */
    private boolean myMsg;
    private int status;

    /**
     * No-argument constructor leaves every field at its default: null strings, false, and 0.
     */
    public ItemMessage() {

    }

    /**
     * Sets every field except idServer. dateHour is kept as the caller's string, with no parsing
     * or format check.
     */
    public ItemMessage(String message, String dateHour, String forName, String forId, boolean myMsg, int status) {
        this.message = message;
        this.dateHour = dateHour;
        this.forName = forName;
        this.forId = forId;
        this.myMsg = myMsg;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateHour() {
        return dateHour;
    }

    public void setDateHour(String dateHour) {
        this.dateHour = dateHour;
    }

    public String getForName() {
        return forName;
    }

    public void setForName(String forName) {
        this.forName = forName;
    }

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public boolean isMyMsg() {
        return myMsg;
    }

    public void setMyMsg(boolean myMsg) {
        this.myMsg = myMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getIdServer() {
        return idServer;
    }

    public void setIdServer(long idServer) {
        this.idServer = idServer;
    }
}
