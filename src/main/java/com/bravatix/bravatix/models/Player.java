/*
 * Stores a player's name, team and device id. Players are built from a PlayerDto, falling back to
 * this device's id when the DTO carries no device. The queries list players by team or game and
 * collect the distinct names used in custom-names games.
 */
package com.bravatix.bravatix.models;

import android.content.Context;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.service.DeviceUidService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@DBTable(name = "player")
public class Player extends BaseModel {

    @DBField
    private String name;

    @DBField(name = "id_team")
    private Long teamId;

    @DBField(name = "id_device")
    private String deviceId;

    public Player(){}

    public Player(Team team, PlayerDto playerDto, Context context) {
        this.teamId = team.getId();
        updateFromDto(playerDto, context);
    }

    /**
     * A player without a device DTO is assigned this device's unique id from DeviceUidService.
     */
    public void updateFromDto (PlayerDto playerDto, Context context){
        this.name = playerDto.getName();
        this.setExternalId(playerDto.getExternalId());
        if(playerDto.getDeviceDto() == null){
            deviceId = DeviceUidService.getUniqueID(context);
        }
        else {
            deviceId = playerDto.getDeviceDto().getId();
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Trims surrounding whitespace; a null name throws NullPointerException.
     */
    public void setName(String name) {
        this.name = name.trim();
    }

    public Long getTeamId() {
        return teamId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public static List<Player> byTeam(Team team) {
        String sql = "SELECT * FROM " + getTableName(Player.class) + " WHERE id_team = ? and deleted = 0 ORDER BY _id ASC ";
        return findList(Player.class, sql, team.getId());
    }

    /**
     * Selects only _id, name and id_team, so the returned players have no device id loaded.
     */
    public static List<Player> byGame(Game game) {
        String sql = String.format("SELECT p._id, p.name, p.id_team " +
                "FROM %s p " +
                " JOIN %s t ON p.id_team=t._id " +
                "WHERE t.id_game = ? and p.deleted = 0 ", getTableName(Player.class), getTableName(Team.class));
        return findList(Player.class, sql, game.getId());
    }

    /**
     * SQL DISTINCT compares names before trimming, so " Ann" and "Ann" both come back. After
     * trimming they are equal, and the HashSet merges them into one. The HashSet also drops the
     * ORDER BY order, so the result is in no set order.
     */
    public static List<String> getUniqCustomPlayerNames() {
        String sql = String.format("SELECT DISTINCT(p.name) as name FROM %s p JOIN %s t ON p.id_team=t._id JOIN  %s g ON g._id = t.id_game WHERE g.setting_custom_names = 1 ORDER BY g._id DESC",
                getTableName(Player.class), getTableName(Team.class), getTableName(Game.class));

        List<Map<String, String>> selectMapList = DBHelper.getSelectMapList(sql);
        List<String> result = new ArrayList<>();
        String name;
        if (selectMapList != null && selectMapList.size() > 0) {
            for (Map<String, String> playerData : selectMapList) {
                name = playerData.get("name");
                result.add(name.trim());
            }
        }
        return new ArrayList<String>(new HashSet<String>(result));
    }

}
