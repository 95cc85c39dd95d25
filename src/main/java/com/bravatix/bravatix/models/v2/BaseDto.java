/*
 * Contract for DTOs that can be matched by external id and refreshed in place from a newer copy.
 */
package com.bravatix.bravatix.models.v2;

@SuppressWarnings("WeakerAccess")
interface BaseDto<T> {
    String getExternalId();

    void updateState(T baseDto);
}
