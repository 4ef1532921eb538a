/*
 * Every Me re-reads the same preferences file, so separate instances share one store. Values
 * carried by a constructor (id, people) or set through setSocket are written only when the
 * matching save method is called. Load methods return a default, or null, when nothing was saved.
 */
package dating.app.flirt.chat.matcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.models.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's local store, kept in the SharedPreferences file "Me". The own profile (People) and the
 * search settings are stored as serialized objects in Base64. Every write is committed at once,
 * because callers read through a fresh Me.
 */
public class Me {

    private SharedPreferences prefs;
    private String id;
    private People people;
    /**
     * saveSocket without an earlier setSocket stores this initial value.
     */
    private String socket = "";

    public Me(Context context) {
        prefs = context.getSharedPreferences("Me", Context.MODE_PRIVATE);
    }

    public Me(String id, Activity context) {
        this(context);
        this.id = id;
    }

    public Me(People people, Activity context) {
        this(context);
        this.people = people;
    }

    /**
     * Stores the id given to Me(String, Activity); with any other constructor id is null, and null
     * is written.
     */
    public void saveId() {
        prefs.edit().putString("id", id).commit();
    }

    public String loadId() {
        return prefs.getString("id", null);
    }

    public void saveToken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    // Sent raw as the Authorization header, so never null.
    public String loadToken() {
        return prefs.getString("token", "");
    }

    /**
     * Needs the People given to Me(People, Activity). With any other constructor a serialized null
     * is stored, and loadMe later returns null.
     */
    public void saveMe() {
        prefs.edit().putString("me", write(people)).commit();
    }

    /**
     * Null when nothing was stored, or when the stored text no longer deserializes, for example
     * after People's fields changed.
     */
    public People loadMe() {
        return (People) read(prefs.getString("me", null));
    }

    public void saveUrl(String url) {
        prefs.edit().putString("url", url).commit();
    }

    public void setCalledC(boolean called) {
        prefs.edit().putBoolean("calledC", called).commit();
    }

    public boolean loadCalledC() {
        return prefs.getBoolean("calledC", false);
    }

    public void setCalledP(boolean called) {
        prefs.edit().putBoolean("calledP", called).commit();
    }

    public boolean loadCalledP() {
        return prefs.getBoolean("calledP", false);
    }

    public void setSocket(String socket) {
        this.socket = socket;
    }

    public void saveSocket() {
        prefs.edit().putString("socket", socket).commit();
    }

    public String loadSocket() {
        return prefs.getString("socket", "");
    }

    public void saveLatitude(float latitude) {
        prefs.edit().putFloat("latitude", latitude).commit();
    }

    /**
     * The key keeps this spelling; renaming it on one side only would make loadLongtitude return
     * its default.
     */
    public void saveLongtitude(float longtitude) {
        prefs.edit().putFloat("longtitude", longtitude).commit();
    }

    /**
     * Returns 0 when nothing was saved, so a position of exactly 0 cannot be told from no
     * position.
     */
    public Float loadLatitude() {
        return prefs.getFloat("latitude", 0);
    }

    public Float loadLongtitude() {
        return prefs.getFloat("longtitude", 0);
    }

    // Read-only here: the settings screen that writes "settings" (a serialized Settings) is not in
    // the app.
    public Settings loadSettings() {
        return (Settings) read(prefs.getString("settings", null));
    }

    private static String write(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP yields a single line without breaks, and read decodes with the same flag. A
            // failure, such as a non-serializable field, yields null instead.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object read(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            // Any decoding error or class mismatch is caught, so callers see an object or null.
            // The caller's cast can still fail if the key holds another type.
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
