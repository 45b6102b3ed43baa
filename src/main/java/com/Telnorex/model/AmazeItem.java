/*
 * Builds a serializable stop record from a JSON object. The id and name are required strings, a
 * comma-separated "positions" string gives latitude then longitude, and a comma-separated "lines"
 * string gives the line ids. All fields are final and set only here.
 */
package com.Telnorex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazeItem implements Serializable {

    private final String id;
    private final String name;
    private final float lat;
    private final float lon;
    private final List<String> listLinesId;

    public AmazeItem(JSONObject jsonBus) throws JSONException {
        this.id = jsonBus.getString("id");
        this.name = jsonBus.getString("name");
        // With "positions" set to "48.85,2.35", lat becomes 48.85 and the next line gives lon
        // 2.35. When the key is absent, the "0,0" default yields 0 for both.
        this.lat = Float.parseFloat(jsonBus.optString("positions", "0,0").split(",")[0]);
        this.lon = Float.parseFloat(jsonBus.optString("positions", "0,0").split(",")[1]);
        // With "lines" set to "a,b", the list is ["a","b"]. Arrays.asList returns a fixed-size
        // list, so adding to it throws.
        this.listLinesId = Arrays.asList(jsonBus.getString("lines").split(","));
    }

    public String getId() {
        return this.id;
    }

    public float getLat() { return this.lat; }

    public List<String> getListLinesId() {
        if (listLinesId != null)
            return listLinesId;
        else
            return new ArrayList<>();
    }

    public float getLon() { return this.lon; }

    public String getName() {
        return this.name;
    }

}
