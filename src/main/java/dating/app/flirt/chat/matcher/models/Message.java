/*
 * Holds one message's text with id, userid, recipientid and username strings and an isToMe flag,
 * all set by the constructor, which takes the text first; no accessors are declared.
 */
package dating.app.flirt.chat.matcher.models;

@SuppressWarnings("unused")
public class Message {
    private String id;
    private String userid;
    private String recipientid;
    private String message;
    private String username;
    private boolean isToMe;

    public Message(String message, String id, String userid, String recipientid,String username,boolean isToMe){
        this.message = message;
        this.id = id;
        this.userid = userid;
        this.recipientid = recipientid;
        this.username = username;
        this.isToMe = isToMe;
    }
}
