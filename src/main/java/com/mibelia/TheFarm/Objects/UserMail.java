/*
 * Holds name, phone and mail strings fixed at construction, plus a Bitmap and a boolean check flag
 * that setters can replace.
 */
package com.mibelia.TheFarm.Objects;

import android.app.Notification;
import android.graphics.Bitmap;

@SuppressWarnings("deprecation")
public class UserMail extends Notification {

	private final String name;
	private final String phone;
	private final String mail;
	private Bitmap bitmap;
	private boolean check;

	/**
	 * References are stored as given, so a null bitmap stays null until setImage supplies one.
	 */
	public UserMail(String name,String phone, String mail, boolean check,Bitmap bitmap) {
		this.name = name;
		this.phone = phone;
		this.mail = mail;
		this.bitmap = bitmap;
		this.check = check;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMail() {
		return mail;
	}

	public Bitmap getImage() {
		return bitmap;
	}

	/**
	 * Returns the constructor's check value or the latest value passed to setEstado.
	 */
	public boolean getEstado() {
		return check;
	}
	
	public void setEstado(boolean estado) {
		this.check = estado;
	}

	public void setImage(Bitmap img) {
		this.bitmap = img;
	}

}
