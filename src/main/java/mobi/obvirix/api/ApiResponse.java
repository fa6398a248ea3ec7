/*
 * Parses the JSON answer of the API key request into an immutable pair of key and level; parse is
 * the only way to build one.
 */
package mobi.obvirix.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's API key and account level as the API key request answers them.
 */
public final class ApiResponse {
    private final String apiKey;
    private final int level;

    private ApiResponse(final String apiKey, final int level) {
        this.apiKey = apiKey;
        this.level = level;
    }

    /**
     * Returns null for null input or text that is not a JSON object; a missing key gives "" and a
     * missing level 0.
     */
    public static ApiResponse parse(final String json) {
        if (json == null) {
            return null;
        }
        try {
            final JSONObject object = new JSONObject(json);
            // optString and optInt fill in defaults instead of throwing, so only malformed JSON
            // reaches the catch; for example, {"apikey":"k"} gives key "k" and level 0.
            return new ApiResponse(object.optString("apikey", ""), object.optInt("level", 0));
        } catch (final JSONException e) {
            Log.e("ApiResponse", "Can not parse response");
            return null;
        }
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final int getLevel() {
        return this.level;
    }
}
