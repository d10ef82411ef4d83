package com.cyratra.android.api;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * During deserialization we use this class in order to compose inner items list of a {@link TBPlacement}
 * Each {@link TBRecommendationItem} is getting the {@link TBPlacement} parent holder.
 */
@Keep
public class TypeAdapterTBPlacement implements JsonDeserializer<TBPlacement> {

    @Override
    public TBPlacement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Uses a fresh Gson instead of the context, because deserializing TBPlacement through the
        // context would re-enter this adapter. The JSON must yield a non-null items list.
        TBPlacement result = new Gson().fromJson(json,  TBPlacement.class);
        TBRecommendationItem item;
        for (int i=0;i<result.getItems().size();i++)
        {
            item = result.getItems().get(i);
            // Each item gets a link back to its parent placement, since the JSON has no such link.
            item.setPlacement(result);
        }
        return result;
    }
}
