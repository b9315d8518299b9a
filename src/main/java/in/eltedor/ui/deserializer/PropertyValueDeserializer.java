/*
 * Converts a JSON value into a PropertyValue for Gson. An array becomes a list of SelectProperty
 * built from each element's name and value, stored through setVauleList. Any other value is read
 * as a single string into valueA.
 */
package in.eltedor.ui.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import in.eltedor.entity.PropertyValue;
import in.eltedor.entity.SelectProperty;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PropertyValueDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return this.parsePropertyValue(json, typeOfT, context);
    }

    public PropertyValue parsePropertyValue(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PropertyValue pv = new PropertyValue();

        // json must be non-null, because it is dereferenced here with no check.
        if (json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            List<SelectProperty> valueList = new ArrayList<>();

            for (int i = 0; i < jsonArray.size(); i++) {
                SelectProperty selectProperty = new SelectProperty();
                // Each element must be an object with both "name" and "value" keys. A non-object
                // element makes getAsJsonObject throw, and a missing key makes get return null,
                // which then fails on getAsString.
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                selectProperty.setName(jsonObject.get("name").getAsString());
                selectProperty.setValue(jsonObject.get("value").getAsString());

                valueList.add(selectProperty);
            }

            pv.setVauleList(valueList);
        } else {
            // Only a primitive is expected here, because an object value makes getAsString throw.
            pv.setValueA(json.getAsString());
        }
        return pv;
    }


}
