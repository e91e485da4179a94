/*
 * Base class for models that keep their parsed JSONObject for field lookups. Models travel between
 * screens as a Serializable inside a Bundle, under either a caller-given key or a fixed shared
 * key.
 */
package util;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelSerializable implements Serializable {

    /**
     * Marked transient, so it is dropped when the model is serialized. After a restore, getInt and
     * getString fall back to 0 and "".
     */
    private transient JSONObject jsonObject;

    protected void fromJson(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    protected int getInt(String key) throws JSONException {
        // A missing key gives 0. A value that is present but not a number still throws
        // JSONException.
        if (jsonObject != null && jsonObject.has(key))
            return jsonObject.getInt(key);
        return 0;
    }

    protected String getString(String key) throws JSONException {
        if (jsonObject != null && jsonObject.has(key))
            return jsonObject.getString(key);
        return "";
    }

    // ****************** Bundle Key *****************

    private static final String ModelSerializableBundleKey = "ModelSerializable";

    /**
     * Returns the raw Object, so callers cast it to their model type. A null bundle gives null.
     */
    public static Object getFromBundle(@Nullable Bundle savedInstanceState, String key) {
        return savedInstanceState == null ? null : savedInstanceState.getSerializable(key);
    }

    public Bundle toBundle(String key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, this);
        return bundle;
    }

    public static Object getFromBundle(@Nullable Bundle bundle) {
        return bundle == null ? null : bundle.getSerializable(ModelSerializableBundleKey);
    }

    /**
     * Pairs with getFromBundle(Bundle), which reads the same fixed key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ModelSerializableBundleKey, this);
        return bundle;
    }



}
