/*
 * Holds one match as the server described it, for display. Every value is set once by the
 * constructor and only read back through getters; there are no setters. Unlike People it is not
 * Serializable and carries no Activity, so Me cannot store it.
 */
package dating.app.flirt.chat.matcher.models;

/**
 * A match shown by MatchAdapter. Unlike People, the distance is a String.
 */
public class Matches {

    private String _id;
    private String first_name;
    private String about;
    private String picture;
    private String picture1;
    private String picture2;
    private String picture3;
    private String picture4;
    private String user_birthday;
    private String education;
    private String work;
    private String hobbies;
    private String location;
    private String androidID;
    private String iosID;
    private String online;
    /**
     * A wrapper, so it can be null, and unboxing a null value into a boolean throws
     * NullPointerException.
     */
    private Boolean gender;
    /**
     * Kept as the text it was given and never parsed here, so any unit or rounding is part of the
     * string.
     */
    private String distance;
    /**
     * startDate and endDate are plain strings; nothing here checks their format or that one comes
     * before the other.
     */
    private String startDate;
    private String endDate;

    /**
     * All twenty arguments are positional and sixteen are String, so swapping two, such as work
     * and hobbies, still compiles and silently shows the wrong text. The order also differs from
     * People's constructor, where about comes before first_name.
     */
    public Matches(String _id, String first_name, String about, String picture, String picture1, String picture2, String picture3, String picture4, String user_birthday, String education, String work, String hobbies, String location, String androidID, String iosID, String online, Boolean gender, String distance, String startDate, String endDate) {
        this._id = _id;
        this.first_name = first_name;
        this.about = about;
        this.picture = picture;
        this.picture1 = picture1;
        this.picture2 = picture2;
        this.picture3 = picture3;
        this.picture4 = picture4;
        this.user_birthday = user_birthday;
        this.education = education;
        this.work = work;
        this.hobbies = hobbies;
        this.location = location;
        this.androidID = androidID;
        this.iosID = iosID;
        this.online = online;
        this.gender = gender;
        this.distance = distance;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String get_id() {
        return _id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getAbout() {
        return about;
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

    public String getOnline() {
        return online;
    }

    public Boolean getGender() {
        return gender;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
