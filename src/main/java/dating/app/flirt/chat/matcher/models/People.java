/*
 * Carries one user's profile plus per-row chat and card data. The constructor fills the profile
 * fields; the chat fields (message, messageSeen, messageIsForMe, time) and the numeric extras are
 * set later through setters and stay null or 0 until then. Me stores the whole object with Java
 * serialization, so everything except the transient Activity must itself be serializable.
 */
package dating.app.flirt.chat.matcher.models;

import android.app.Activity;

import java.io.Serializable;
import java.util.List;

/**
 * A user: the own profile (kept by Me) or another person on a card or in the chat list. The
 * Activity is transient, so it is not part of what Me stores.
 */
public class People implements Serializable {

    /**
     * No serialVersionUID is declared, so adding, removing or retyping a field changes the
     * computed one. A profile stored before such a change then fails to deserialize, and Me.loadMe
     * returns null.
     */
    private String _id;
    private String about;
    private String first_name;
    private String picture;
    private String picture1;
    private String picture2;
    private String picture3;
    private String picture4;
    private String email;
    private String user_birthday;
    private String education;
    private String work;
    private String hobbies;
    private String location;
    private String androidID;
    private String iosID;
    private String vip;
    private String latitude;
    private String search;
    private String startDate;
    private String endDate;
    private String startDateSearch;
    private String endDateSearch;
    /**
     * Serialized with the rest, so the list passed in must be serializable (ArrayList is);
     * otherwise Me's write catches the failure and returns null instead of the encoded text.
     */
    private List<String> block;
    private String online;
    /**
     * A Boolean wrapper that may hold whatever null the caller passed; unboxing it then throws.
     */
    private Boolean gender;
    private String payableAndroid;
    private int paytimeAndroid;
    private String language;
    private String url;
    private String message;
    /**
     * messageSeen and messageIsForMe are null until their setters run, so a row that never got a
     * message must be checked for null before being used as a boolean.
     */
    private Boolean messageSeen;
    private Boolean messageIsForMe;
    private String time;
    /**
     * Here an int, unlike the String in Matches. It is 0 until setDistance is called, so 0 cannot
     * be told apart from a distance that was never set.
     */
    private int distance;
    private int number1;
    private int number2;
    private int number3;
    /**
     * Being transient, it is skipped by serialization, so a People read back through Me.loadMe has
     * a null context.
     */
    private transient Activity context;

    /**
     * Twenty-nine positional arguments, mostly String, in a different order than Matches (about
     * before first_name). A swapped pair compiles and stores values under the wrong fields.
     * language, url and the chat fields are not among them.
     */
    public People(String _id, String about, String first_name, String picture, String picture1, String picture2, String picture3, String picture4, String email, String user_birthday, String education, String work, String hobbies, String location, String androidID, String iosID, String vip, String latitude, String search, String startDate, String endDate, String startDateSearch, String endDateSearch, List<String> block, String online, Boolean gender, String payableAndroid, int paytimeAndroid, Activity context) {
        this._id = _id;
        this.about = about;
        this.first_name = first_name;
        this.picture = picture;
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
        this.picture4 = picture4;
        this.email = email;
        this.user_birthday = user_birthday;
        this.education = education;
        this.work = work;
        this.hobbies = hobbies;
        this.location = location;
        this.androidID = androidID;
        this.iosID = iosID;
        this.vip = vip;
        this.latitude = latitude;
        this.search = search;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateSearch = startDateSearch;
        this.endDateSearch = endDateSearch;
        this.block = block;
        this.online = online;
        this.gender = gender;
        this.payableAndroid = payableAndroid;
        this.paytimeAndroid = paytimeAndroid;
        this.context = context;
    }

    public String get_id() {
        return _id;
    }

    public String getAbout() {
        return about;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getPicture() {
        return picture;
    }

    public String getPicture1() {
        return picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public String getPicture4() {
        return picture4;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public String getEducation() {
        return education;
    }

    public String getWork() {
        return work;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getLocation() {
        return location;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getIosID() {
        return iosID;
    }

    public String getVip() {
        return vip;
    }

    /**
     * The name starts with a lower-case l, and callers must use it exactly as spelled.
     */
    public String getlatitude() {
        return latitude;
    }

    public List<String> getBlock() {
        return block;
    }

    public String getOnline() {
        return online;
    }

    public Boolean getGender() {
        return gender;
    }

    public String getPayableAndroid() {
        return payableAndroid;
    }

    public int getPaytimeAndroid() {
        return paytimeAndroid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getMessageSeen() {
        return messageSeen;
    }

    public void setMessageSeen(Boolean messageSeen) {
        this.messageSeen = messageSeen;
    }

    public Boolean getMessageIsForMe() {
        return messageIsForMe;
    }

    public void setMessageIsForMe(Boolean messageIsForMe) {
        this.messageIsForMe = messageIsForMe;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNumber1() {
        return number1;
    }

    public void setNumber1(int number1) {
        this.number1 = number1;
    }

    public int getNumber2() {
        return number2;
    }

    public void setNumber2(int number2) {
        this.number2 = number2;
    }

    public int getNumber3() {
        return number3;
    }

    public void setNumber3(int number3) {
        this.number3 = number3;
    }
}
