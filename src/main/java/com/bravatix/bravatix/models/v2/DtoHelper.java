/*
 * Merges a freshly received list of DTOs into the current one by external id. It reuses existing
 * objects, so references held elsewhere end up pointing at the updated instances.
 */
package com.bravatix.bravatix.models.v2;

import java.util.ArrayList;
import java.util.List;

public class DtoHelper {
    /**
     * A null newState gives null, and an empty one gives a new empty list; items missing from
     * newState are dropped. Example: current [A, B] and new [B', C] give [B updated from B', C],
     * and for each id the instance registered in ObjectsMap is preferred over both. An item whose
     * merge throws is logged and left out.
     */
    @SuppressWarnings("unchecked")
    static <T extends BaseDto<T>> List<T> updateCollection(List<T> currentState, List<T> newState) {
        if (newState == null) {
            return null;
        }
        if (newState.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>();

        for (T newItem : newState) {
            T currentDtoItem = null;
            if (currentState != null) {
                for (T item : currentState) {
                    if (item.getExternalId().equals(newItem.getExternalId())) {
                        currentDtoItem = item;
                        break;
                    }
                }
            }
            if (currentDtoItem == null) {
                currentDtoItem = newItem;
            }

            try {
                T existingObject = (T) ObjectsMap.getObject(currentDtoItem.getExternalId());
                if (existingObject != null) {
                    currentDtoItem = existingObject;
                }
                currentDtoItem.updateState(newItem);
                result.add(currentDtoItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
