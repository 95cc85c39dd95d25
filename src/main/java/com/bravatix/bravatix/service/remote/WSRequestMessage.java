/*
 * Outgoing message that Gson turns into JSON from all of its fields, leaving out null ones by
 * Gson's default. Every message carries this device's id and name. The game variant adds the state
 * JSON, a short state form, the game's external id and its update time.
 */
package com.bravatix.bravatix.service.remote;

import com.google.gson.Gson;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.service.DeviceUidService;

class WSRequestMessage {
    private static final Gson GSON = new Gson();

    String type;
    String device;
    String code;
    String stateShort;
    String state;
    String deviceName;

    long lastUpdated;

    WSRequestMessage(String type) {
        this.type = type;
        DeviceDto device = DeviceUidService.getThisDevice();
        this.device = device.getId();
        this.deviceName = device.getName();
    }

    WSRequestMessage(String type, String code) {
        this(type);
        this.code = code;
        this.lastUpdated = 0L;
    }

    WSRequestMessage(String type, GameDto game) {
        this(type);

        // A null game leaves state and code null and lastUpdated at 0; SocketService.send replaces
        // code in any case.
        if (game != null) {
            this.state = game.toJson();
            this.stateShort = game.toStateShort();
            this.code = game.getExternalId();
            this.lastUpdated = game.getUpdated();
        }
    }

    String toJson() {
        return GSON.toJson(this);
    }
}
