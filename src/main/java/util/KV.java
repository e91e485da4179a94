/*
 * Wraps SharedPreferences for an Activity, with typed put and get, string-set edits, counters and
 * comma-joined int lists. The constructor points at the activity's own preferences. file() or
 * global() switches the same instance to a named file, so call them before any get or put. Each
 * put saves with apply(), which writes to disk asynchronously while in-memory reads see the change
 * at once.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.ArrayUtils;

import java.util.HashSet;
import java.util.Set;

public class KV {

    private SharedPreferences sharedPreferences;
    /**
     * Recreated together with sharedPreferences on every switch, so edits always go to the current
     * file.
     */
    private SharedPreferences.Editor editor;
    private Activity activity;

    public KV(Activity activity) {
        this.activity = activity;
        this.sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    public static KV With(Activity activity) {
        return new KV(activity);
    }

    //******************************* Files *******************************
    public KV file(String fileName) {

        // MODE_PRIVATE makes the file readable only by this app.
        this.sharedPreferences = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        return this;

    }

    public KV global() {
        // Every caller of global() shares this one fixed file name.
        this.sharedPreferences = activity.getSharedPreferences("global_file_name", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        return this;
    }

    //******************************* Putters *******************************

    public void put(String textKey, String value) {
        this.editor.putString(textKey, value).apply();
    }

    public void put(String textKey, int value) {
        this.editor.putInt(textKey, value);
        this.editor.apply();
    }

    public void put(String textKey, boolean value) {
        this.editor.putBoolean(textKey, value).apply();
    }

    public void put(String textKey, long value) {
        this.editor.putLong(textKey, value).apply();
    }
    // Set
    public void putToStringSet(String setKey, String value) {
        // Copies the set before editing, because the set returned by getStringSet must not be
        // modified in place. Adding a value that is already present leaves the set unchanged.
        Set <String> stringSet = new HashSet <>(getStringSet(setKey));
        stringSet.add (value);
        this.editor.putStringSet(setKey, stringSet).apply();
    }
    public void removeFromStringSet(String setKey, String value) {
        Set<String> stringSet = new HashSet<>(getStringSet(setKey));
        // Removing a value that is not present just rewrites the same set.
        stringSet.remove(value);
        this.editor.putStringSet(setKey, stringSet).apply();
    }
    public boolean isStringSetHas(String setKey, Object value) {
        return getStringSet(setKey).contains(value);
    }


    //******************************* Getters *******************************
    public boolean contains(String textKey) {
        return sharedPreferences.contains(textKey);
    }

    public int getInt(String textKey) {
        return sharedPreferences.getInt(textKey, 0);
    }

    public String getString(String textKey) {
        return sharedPreferences.getString(textKey, "");
    }

    public boolean getBoolean(String textKey) {
        return sharedPreferences.getBoolean(textKey, false);
    }

    public long getLong(String textKey) {
        return sharedPreferences.getLong(textKey, 0);
    }

    // Set
    public Set<String> getStringSet(String textKey) {
        // A missing key yields a new empty set.
        return sharedPreferences.getStringSet(textKey, new HashSet <String>());
    }


    //******************************* Default Getters *******************************
    public int getInt(String textKey, int defaultValue) {
        return sharedPreferences.getInt(textKey, defaultValue);
    }

    public String getString(String textKey, String defaultValue) {
        return sharedPreferences.getString(textKey, defaultValue);
    }

    public boolean getBoolean(String textKey, boolean defaultValue) {
        return sharedPreferences.getBoolean(textKey, defaultValue);
    }

    public long getLong(String textKey, long defaultValue) {
        return sharedPreferences.getLong(textKey, defaultValue);
    }


    //******************************* Most Used Functions *******************************
    public void plusOne(String textKey) {
        // An absent key counts from 0, so the first call stores 1.
        int i = getInt(textKey, 0);
        editor.putInt(textKey, i + 1).apply();
    }

    public void minusOne(String textKey) {
        int i = getInt(textKey, 0);
        // Keeps the counter from going below 0: a stored 0 or negative value is left as it is.
        if (i <= 0)
            return;
        editor.putInt(textKey, i - 1).apply();
    }


    //******************************* integer Array *******************************
    public void putIntToArray(String textKey, int value) {
        // Values are kept as one comma-joined string. Starting from "", adding 5 and then 7 makes
        // the text "5" and then "5,7".
        String joined = getString(textKey);
        put(textKey, joined + (joined.length() == 0 ? "" : ",") + String.valueOf(value));
    }

    public void putUniqueIntToArray(String textKey, int value) {
        // Reads and parses the whole list on every call. Duplicates are skipped only when values
        // are added through this method.
        if (!ArrayUtils.contains(getIntArray(textKey), value))
            putIntToArray(textKey, value);
    }

    public int[] getIntArray(String textKey) {
        String joined = getString(textKey);
        // An empty or absent string gives an empty array instead of trying to parse "".
        if (joined.length() == 0)
            return new int[]{};
        String[] strings = joined.split(",");
        int[] integers = new int[strings.length];
        for (int s = 0; s < strings.length; s++)
            integers[s] = Integer.parseInt(strings[s]);
        return integers;
    }
}
