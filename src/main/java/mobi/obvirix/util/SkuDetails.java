/*
 * Holds one product's details parsed from a JSON string. The constructor throws JSONException if
 * the text is not a JSON object, and any missing key becomes an empty string through optString.
 * toString returns the raw JSON with a prefix.
 */
package mobi.obvirix.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject object = new JSONObject(this.json);
        this.productId = object.optString("productId");
        this.type = object.optString("type");
        this.price = object.optString("price");
        this.title = object.optString("title");
        this.description = object.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + this.json;
    }

}
