/*
 * Keeps a set of matching preferences as boxed values: flags for men, women, sex, love and
 * friendship, a language string, and lower and upper bounds for age and distance. Everything is
 * filled by the constructor and read back through getters. Each field is a wrapper type, so any of
 * them may be null, and a caller that unboxes a getter result must handle that.
 */
package dating.app.flirt.chat.matcher.models;

import java.io.Serializable;

@SuppressWarnings("unused")

public class Settings implements Serializable{

    private Boolean men;
    private Boolean women;
    private Boolean sex;
    private Boolean love;
    private Boolean friendship;
    private String language;


    /**
     * Age bounds as Long: ageDown is the lower end and ageTop the upper. Nothing here checks that
     * ageDown does not exceed ageTop.
     */
    private Long ageDown;
    private Long ageTop;

    /**
     * Distance bounds follow the same lower/upper pairing. distanceTop has a getter but no setter,
     * so it only gets its value through the constructor.
     */
    private Long distanceDown;
    private Long distanceTop;


    /**
     * Parameter order differs from field order: the five flags come first, then the age and
     * distance bounds, and language last.
     */
    public Settings(Boolean men,Boolean women,Boolean sex,Boolean love,Boolean friendship,Long ageDown,Long ageTop,Long distanceDown,Long distanceTop, String language){
        this.men = men;
        this.women = women;
        this.sex = sex;
        this.love = love;
        this.friendship = friendship;
        this.ageDown = ageDown;
        this.ageTop = ageTop;
        this.distanceDown = distanceDown;
        this.distanceTop = distanceTop;
        this.language = language;
    }

    public Long getAgeDown(){
        return ageDown;
    }
    public void setAgeDown(Long ageDown){
        this.ageDown = ageDown;
    }
    public String getLanguage(){
        return language;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public Long getAgeTop(){
        return ageTop;
    }
    public void setAgeTop(Long ageTop){
        this.ageTop = ageTop;
    }


    public Long getDistanceDown(){
        return distanceDown;
    }
    public void setDistanceDown(Long distanceDown){
        this.distanceDown = distanceDown;
    }

    public Long getDistanceTop(){
        return distanceTop;
    }


    public Boolean getWomen() {
        return women;
    }

    public void setWomen(Boolean women) {
        this.women = women;
    }

    public Boolean getMen() {
        return men;
    }

    public void setMen(Boolean men) {
        this.men = men;
    }

    public Boolean getSex() {
        return sex;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    public Boolean getLove() {
        return love;
    }

    public void setLove(Boolean love) {
        this.love = love;
    }

    public Boolean getFriendship() {
        return friendship;
    }

    public void setFriendship(Boolean friendship) {
        this.friendship = friendship;
    }
}
