/*
 * Keeps one process-wide map from external id to DTO, so copied states can be relinked to the same
 * objects. put never replaces an entry: the first object stored under an id stays until clear
 * swaps in an empty map.
 */
package com.bravatix.bravatix.models.v2;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ObjectsMap {

    private static Map<String, BaseDto> dtoMap = new HashMap<>();

    public static void put(String id, BaseDto object) {

        BaseDto dto = dtoMap.get(id);

        if (dto == null) {
            dtoMap.put(id, object);
        }
    }

    public static BaseDto getObject(String id) {
        return dtoMap.get(id);
    }

    public static void clear() {
        dtoMap = new HashMap<>();
    }

    public static void log() {
        Log.v("HAT", " ---------------------------------------------------------------- ");
        for (Map.Entry<String, BaseDto> entry : dtoMap.entrySet()) {
            Log.v("HAT", entry.getKey() + " " + entry.getValue().getClass().getSimpleName() + "  " + entry.getValue());
        }
    }
}
