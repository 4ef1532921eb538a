/*
 * Plain mutable holder with a no-argument constructor, filled one field at a time through setters.
 * Only isme, message, picture, isSeen and time can be read back; id, recipientId, userId and
 * username have setters but no getters.
 */
package dating.app.flirt.chat.matcher.models;

/**
 * One message bubble in a conversation. The time is in Unix seconds.
 */
public class ChatMessage {

    private String id;
    private boolean isme;
    private String message;
    private String picture;
    private boolean isSeen;
    /**
     * Multiply by 1000 before passing it to Date, which takes milliseconds.
     */
    private long time;
    private String recipientId;
    private String userId;
    private String username;

    public ChatMessage() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsme() {
        return isme;
    }

    public void setMe(boolean isme) {
        this.isme = isme;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean getIsSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Spelled setrecipientId with a lower-case r; callers must use that exact name.
     */
    public void setrecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
