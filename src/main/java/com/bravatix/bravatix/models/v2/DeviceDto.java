/*
 * Describes a device by id and display name, with a static cache of the running device's id.
 * thisDeviceId fills that cache on its first call, and isThisDevice compares against it, so
 * isThisDevice answers false for every device until thisDeviceId or thisDevice has run once. The
 * id "empty" marks a placeholder device, which isEmpty recognises.
 */
package com.bravatix.bravatix.models.v2;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.bravatix.bravatix.service.DeviceUidService;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DeviceDto implements Serializable {
    // Null until the first thisDeviceId call; after that every call returns this same value
    // without asking DeviceUidService again.
    private static String THIS_DEVICE_ID = null;

    public static String thisDeviceId(Context context) {
        if (THIS_DEVICE_ID == null) {
            THIS_DEVICE_ID = DeviceUidService.getUniqueID(context);
        }
        return THIS_DEVICE_ID;
    }

    // Takes the id through thisDeviceId, so it is filled even before anything else asked for it.
    public static DeviceDto thisDevice(Context context) {
        return new DeviceDto(thisDeviceId(context), DeviceUidService.getDeviceName(context));
    }

    public static DeviceDto empty() {
        return new DeviceDto("empty", "");
    }

    // Overwrites the id as well as the name. Since equals and hashCode follow the id, an instance
    // used as a hash key must not be updated to a different id.
    public void updateState(DeviceDto deviceDto) {
        this.id = deviceDto.getId();
        this.name = deviceDto.getName();
    }

    @Expose
    private String id;
    @Expose
    private String name;

    public DeviceDto(final String deviceId, String deviceName) {
        id = deviceId;
        name = deviceName;
    }

    public DeviceDto(DeviceDto deviceDto) {
        this.id = deviceDto.getId();
        this.name = deviceDto.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Reads the cache directly, so this stays false while THIS_DEVICE_ID is still null.
    public boolean isThisDevice() {
        return id != null && id.equals(THIS_DEVICE_ID);
    }

    // Null, blank and the "empty" sentinel from empty() all count as an empty device.
    public boolean isEmpty() {
        return id == null || id.equals("") || id.equals("empty");
    }

    // Equality and hash depend only on id; two null ids are equal.
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceDto)) {
            return false;
        }
        DeviceDto deviceDto = (DeviceDto) obj;
        return Objects.equals(deviceDto.id, id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
