/*
 * Builds a setTags request body. Before the tags object is stored under "tags", each value that
 * starts with "#pwinc#" is replaced by the total that Tags.incrementInt returns.
 */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.PushRequest;
import com.pushwoosh.tags.Tags;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ac extends PushRequest<Void> {
    private JSONObject a;

    public ac(JSONObject tags) {
        this.a = tags;
    }

    @Override
    protected void b(JSONObject data) throws JSONException {
        Iterator<String> it = a.keys();
        while(it.hasNext()) {
            String name = it.next();

            // values prefixed with "#pwinc#" are increments of the stored integer tag
            String value = a.optString(name);
            if (value != null && value.startsWith("#pwinc#")) {
                // Seven characters are cut off, the length of the prefix, so "#pwinc#5" gives 5.
                // Text that is not an integer makes parseInt throw NumberFormatException.
                String type = value.substring(7);
                int intValue = Integer.parseInt(type);
                a.put(name, Tags.incrementInt(name, intValue));
            }

            // Writes the current value back under the same key. The object given to the
            // constructor is changed in place.
            a.put(name, a.opt(name));
        }

        data.put("tags", a);
    }

    @Override
    public String getMethod() {
        return "setTags";
    }
}
