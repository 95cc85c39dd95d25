/*
 * Base for database-backed models: a subclass marks its class with DBTable and its columns with
 * DBField, and reflection maps those fields to and from rows that DBHelper returns as
 * column-name-to-text maps. Static finders run SQL through DBHelper, create one instance per row
 * with newInstance, so a subclass needs an accessible no-argument constructor, and fill it through
 * fillFromMap. collectFields does the reverse for writing, and save hands the model to DBHelper
 * and then tells an optional ModelListener whether it was a create or an update. Lookup failures
 * are mostly logged and turned into null or skipped rows rather than thrown.
 */
package com.bravatix.bravatix.models;

import android.util.Log;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.helpers.HatException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class BaseModel {

    /**
     * Optional; save skips notification when it is null.
     */
    private ModelListener modelListener;
    public void setModelListener(ModelListener modelListener) {
        this.modelListener = modelListener;
    }

    public interface ModelListener<T extends BaseModel> {
        void onCreate(T entity);
        void onUpdate(T entity);
    }

    public static <T extends BaseModel> String getTableName(Class<T> klass) {
        if (klass.isAnnotationPresent(DBTable.class)) {
            DBTable table = klass.getAnnotation(DBTable.class);
            return table.name();
        } else {
            return null;
        }
    }

    public <T extends BaseModel> String getTableName() {
        if (getClass().isAnnotationPresent(DBTable.class)) {
            DBTable table = getClass().getAnnotation(DBTable.class);
            return table.name();
        } else {
            return null;
        }
    }

    /**
     * New versus existing is decided from the id before DBHelper.save runs, so a model with a null
     * id gets onCreate and any other gets onUpdate. The result is an unchecked cast to the
     * caller's T, so assigning it to a different model type fails with ClassCastException.
     */
    public <T extends BaseModel> T save() {
        boolean isNew = getId() == null;
        DBHelper.save(this);
        if(isNew){
            if(modelListener != null){
                modelListener.onCreate(this);
            }
        } else {
            if(modelListener != null){
                modelListener.onUpdate(this);
            }
        }
        return (T) this;
    }

    public void recover() {
        DBHelper.recover(this);
    }

    public void delete() {
        DBHelper.delete(this, false);
    }

    public void delete(boolean flush) {
        DBHelper.delete(this, flush);
    }

    /**
     * Returns null for a null map, otherwise this object filled in. Every value arrives as text: a
     * missing key or the text null leaves the field unchanged; Integer, Double and Long fields (or
     * their primitives) are parsed, and any other type gets the string as is. A failure on one
     * field is logged and the remaining fields still load.
     */
    protected <T extends BaseModel> T fillFromMap(Class<T> klass, Map<String, String> map) throws HatException {
        if (map == null) {
            return null;
        }
        // Only fields declared on klass itself are read, not inherited ones. That is why _id and
        // external_id are set by hand below.
        Field[] fields = klass.getDeclaredFields();

        try {
            // A missing or non-numeric _id is logged and leaves the id as it was, which is null on
            // a fresh instance.
            this.setId(Long.parseLong(map.get("_id")));
        } catch (Exception e) {
            Log.v("HAT",  "FAILED TO SET ID " + e.getMessage());
        }
        // Set even when absent, so the external id becomes null if the map has no such key.
        this.setExternalId(map.get("external_id"));

        for (Field field : fields) {
            try {
                if (field.isAnnotationPresent(DBField.class)) {
                    DBField fieldAnotation = field.getAnnotation(DBField.class);
                    // The column name is the annotation's name, or the field name when that is
                    // empty.
                    String name = fieldAnotation.name().isEmpty() ? field.getName() : fieldAnotation.name();
                    if (!map.containsKey(name)){
                        continue;
                    }
                    field.setAccessible(true);

                    if(map.get(name).equals("null")) continue;

                    Class<?> cls = field.getType();

                    if (cls.equals(Integer.class) || cls.equals(int.class))
                    {
                        field.set(this, Integer.parseInt(map.get(name)));
                    }
                    else if (cls.equals(Double.class) || cls.equals(double.class))
                    {
                        field.set(this, Double.parseDouble(map.get(name)));
                    }
                    else if (cls.equals(Long.class) || cls.equals(long.class))
                    {
                        field.set(this, Long.parseLong(map.get(name)));
                    }
                    else field.set(this, map.get(name));
                }
            } catch (Exception e) {
                Log.v("HAT", "E " + e.getMessage());
            }
        }
        return (T) this;
    }

    /**
     * _id and external_id live here on BaseModel, so reflection over a subclass's declared fields
     * never sees them; fillFromMap sets both by hand and collectFields adds only the external id.
     */
    @DBField(name = "_id")
    private Long id;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @DBField(name = "external_id")
    private String externalId;
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Returns the largest stored _id, not the one after it; null when the table is empty (max
     * comes back null and fails to parse) or no row comes back.
     */
    public static <T extends BaseModel> Long getNextId(Class<T> klass) {
        Map<String, String> row = DBHelper.getSelectMap("SELECT max(_id) as max FROM  " + getTableName(klass));
        try {
            return Long.parseLong(row.get("max"));
        } catch (Exception e) {
            return null;
        }
    }

    public static <T extends BaseModel> void deleteAll(Class<T> klass) {
        DBHelper.deleteAll(klass);
    }

    /**
     * entityId must not be null, because toString is called on it outside any try; any failure
     * inside findUnique yields null.
     */
    public static <T extends BaseModel> T byId(Class<T> klass, Long entityId) {
        return BaseModel.findUnique(
                "SELECT * FROM " + getTableName(klass) + " WHERE _id=?",
                new String[]{entityId.toString()},
                klass
        );
    }

    /**
     * Builds one placeholder per id and binds the ids as strings, so ids 4 and 9 give WHERE _id in
     * (?,?). An empty list makes makePlaceholders throw RuntimeException, which is not caught
     * here.
     */
    public static <T extends BaseModel> List<T> byIds(Class<T> klass, List<Long> entityIds) {
        String sql = "SELECT * FROM " + getTableName(klass) + " WHERE _id in (" + makePlaceholders(entityIds.size()) + ")";

        List<String> stringIds = new ArrayList<>();
        List<String> args = new ArrayList<>();

        for (Long entityId : entityIds) {
            stringIds.add(entityId.toString());
        }

        args.addAll(stringIds);

        return BaseModel.findList(sql, args, klass);
    }

    /**
     * Rows come back ordered by _id; a row whose instance cannot be created or filled is dropped
     * without logging, so the list may be shorter than the table.
     */
    public static <T extends BaseModel> List<T> all(Class<T> klass) {
        ArrayList<Map<String, String>> rows = DBHelper.getSelectMapList(
            "SELECT * FROM " + getTableName(klass) +" ORDER BY _id",
            new String[]{}
        );

        List<T> items = new ArrayList<>();
        for (Map<String, String> itemMap : rows) {
            try {
                T item = klass.newInstance();
                items.add(item.fillFromMap(klass, itemMap));
            } catch (Exception e) {
            }
        }
        return items;
    }

    /**
     * Returns 0 when no row or no count column comes back.
     */
    public static <T extends BaseModel> int count(Class<T> klass) {
        Map<String, String> row = DBHelper.getSelectMap("SELECT count(*) as count FROM " + getTableName(klass), new String[]{});
        if (row != null && row.containsKey("count")) {
            return Integer.parseInt(row.get("count"));
        }
        return 0;
    }

    /**
     * Same row-to-model loop as all, but a failed row is logged with Log.e before being skipped.
     */
    public static <T extends BaseModel> List<T> findList(String sql, String[] args, Class<T> klass) {
        ArrayList<Map<String, String>> rows = DBHelper.getSelectMapList(sql, args);
        List<T> items = new ArrayList<T>();
        for (Map<String, String> itemMap : rows) {
            try {
                T item = klass.newInstance();
                items.add(item.fillFromMap(klass, itemMap));
            } catch (Exception e) {
                Log.e("HAT", e.getMessage());
            }
        }
        return items;
    }

    /**
     * Varargs variant: the args go to DBHelper as Objects, in placeholder order.
     */
    public static <T extends BaseModel> List<T> findList(Class<T> klass, String sql, Object... args) {
        ArrayList<Map<String, String>> rows = DBHelper.getSelectMapList(sql, args);
        List<T> items = new ArrayList<T>();
        for (Map<String, String> itemMap : rows) {
            try {
                T item = klass.newInstance();
                items.add(item.fillFromMap(klass, itemMap));
            } catch (Exception e) {
                Log.e("HAT", "ERROR on find:  " + e.getMessage());
            }
        }
        return items;
    }

    /**
     * Converts the list to an array and delegates to the String[] variant.
     */
    public static <T extends BaseModel> List<T> findList(String sql, List<String> args, Class<T> klass) {
        return findList(sql, args.toArray(new String[args.size()]), klass);
    }

    /**
     * Fills one instance from the single row map DBHelper returns; any exception, including a
     * failed instantiation, is logged and gives null.
     */
    public static <T extends BaseModel> T findUnique(String sql, String[] args, Class<T> klass) {
        try {
            T item = klass.newInstance();
            return item.fillFromMap(klass, DBHelper.getSelectMap(sql, args));
        } catch (Exception e) {
            Log.v("HAT",  "ERROR on find:  " + e.getMessage());
            return null;
        }
    }

    public static <T extends BaseModel> T findUnique(Class<T> klass, String sql, Object... args) {
        try {
            T item = klass.newInstance();
            return item.fillFromMap(klass, DBHelper.getSelectMap(sql, args));
        } catch (Exception e) {
            Log.v("HAT",  "ERROR on find:  " + e.getMessage());
            return null;
        }
    }

    /**
     * Does not go through each model's save(), so this method itself fires no ModelListener
     * callbacks.
     */
    public static <T extends BaseModel> void saveAll(List<T> items) {
        DBHelper.save(items);
    }

    /**
     * Collects each value as text (toString), which DBHelper binds as a query parameter. A null
     * value throws and is skipped, so its column is left out of the map. The inherited external id
     * is added by hand, as only fields declared on the item's own class are read.
     */
    public static <T extends BaseModel> Map<String, String> collectFields(T item) {
        Map<String, String> vals = new HashMap<>();
        // The annotation name wins over the field name when it is not empty, matching fillFromMap,
        // so a saved column reads back into the same field.
        for (Field field : item.getClass().getDeclaredFields()) {
            try {
                if (field.isAnnotationPresent(DBField.class)) {
                    String name = field.getAnnotation(DBField.class).name();
                    name = name.isEmpty() ? field.getName() : name;
                    field.setAccessible(true);
                    Object val = field.get(item);
                    vals.put(name, val.toString());
                }
            } catch (Exception e) {}
        }
        if (item.getExternalId() != null) {
            vals.put("external_id", item.getExternalId());
        }
        return vals;
    }


    /**
     * Helper utils to handle SQL
     */
    protected static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Capacity is the exact length: len 3 gives ?,?,? which is 5 characters, 3 * 2 - 1.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

}
