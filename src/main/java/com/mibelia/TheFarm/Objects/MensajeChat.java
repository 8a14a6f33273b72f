/*
 * Holds one chat line. The sender's id is fixed by the constructor, while the text, time, sender
 * name and image are set afterwards and read through getters.
 */
package com.mibelia.TheFarm.Objects;

/**
 * One chat line of a room, as received in msg_room_get.
 */
public class MensajeChat {

    private final String userId;
    private String frase;
    // Epoch milliseconds; 0 means no time
    private double fecha;
    private String nombrePersona;
    private String img;

    public MensajeChat(String userId) {
        this.userId = userId;
    }

    public String getFrase() {
        return frase;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    /**
     * The time is returned as a double, so it must be cast to long before it is used as epoch
     * milliseconds.
     */
    public double getFecha() {
        return fecha;
    }

    public void setFecha(double fecha) {
        this.fecha = fecha;
    }

    public String getNombrePersona() {
        return nombrePersona;
    }

    public void setNombrePersona(String nombrePersona) {
        this.nombrePersona = nombrePersona;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
