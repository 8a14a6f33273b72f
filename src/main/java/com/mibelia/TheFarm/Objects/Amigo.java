package com.mibelia.TheFarm.Objects;

/**
 * A chat contact as described by the socket's user_data reply (user_id, username, url_img, lock).
 */
public class Amigo {

    private final String userId;
    private String nombre;
    private String image;
    // Lock state sent by the server (the "lock" key)
    private int status;

    public Amigo(String userId) {
        this.userId = userId;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
