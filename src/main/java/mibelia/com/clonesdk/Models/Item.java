package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import mibelia.com.clonesdk.Interfaces.AsymmetricItem;

import org.json.JSONObject;

/**
 * Base of every item model. Each field is read from the JSON key of the same name, except type,
 * which comes from "itemType". tags and extra_data keep their JSON text. A missing or null key
 * leaves the field at its default, and a malformed JSON leaves every field at its default.
 */
public class Item implements Serializable, AsymmetricItem {

    /**
     * Public because the stats aspect reads it directly.
     */
    public String name;
    private String id, description, image, type, subtype, template, tags, extra_data, url,
            lock_start_date, lock_end_date, end_msgOK, end_msgNO;
    private int points, estado_usuario, intentos, lock_type, validated;
    private boolean have_intentos, has_validation, passed, favorite, follower;

    public Item() {}

    public Item(String jsonObj) {
        try {
            JSONObject j = new JSONObject(jsonObj);
            id = str(j, "id");
            name = str(j, "name");
            description = str(j, "description");
            image = str(j, "image");
            type = str(j, "itemType");
            subtype = str(j, "subtype");
            template = str(j, "template");
            tags = str(j, "tags");
            extra_data = str(j, "extra_data");
            url = str(j, "url");
            lock_start_date = str(j, "lock_start_date");
            lock_end_date = str(j, "lock_end_date");
            end_msgOK = str(j, "end_msgOK");
            end_msgNO = str(j, "end_msgNO");
            // The opt getters fall back to 0/false on a missing key or a wrong type.
            points = j.optInt("points");
            estado_usuario = j.optInt("estado_usuario");
            intentos = j.optInt("intentos");
            lock_type = j.optInt("lock_type");
            validated = j.optInt("validated");
            have_intentos = j.optBoolean("have_intentos");
            has_validation = j.optBoolean("has_validation");
            passed = j.optBoolean("passed");
            favorite = j.optBoolean("favorite");
            follower = j.optBoolean("follower");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value as text (objects and arrays as their JSON text), or null when missing or null.
     */
    static String str(JSONObject j, String key) {
        return j.isNull(key) ? null : j.optString(key);
    }

    /**
     * Every item takes one grid cell.
     */
    @Override
    public int getColumnSpan() {
        return 1;
    }

    @Override
    public int getRowSpan() {
        return 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTags() {
        return tags;
    }

    public String getExtra_data() {
        return extra_data;
    }

    public String getUrl() {
        return url;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * 0 open, 1 passed, 2 decided by the lock dates, 3 failed, 6 awaiting validation.
     */
    public int getEstado_usuario() {
        return estado_usuario;
    }

    public void setEstado_usuario(int estado_usuario) {
        this.estado_usuario = estado_usuario;
    }

    public int getIntentos() {
        return intentos;
    }

    public void setIntentos(int intentos) {
        this.intentos = intentos;
    }

    public boolean getHave_intentos() {
        return have_intentos;
    }

    public int getLock_type() {
        return lock_type;
    }

    public String getLock_start_date() {
        return lock_start_date;
    }

    public String getLock_end_date() {
        return lock_end_date;
    }

    public String getEnd_msgOK() {
        return end_msgOK;
    }

    public String getEnd_msgNO() {
        return end_msgNO;
    }

    public boolean isHas_validation() {
        return has_validation;
    }

    public int getValidated() {
        return validated;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }
}
