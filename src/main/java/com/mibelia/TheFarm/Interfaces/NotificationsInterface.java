/*
 * Callback pair that receives one notification's fields as separate values, or an error message.
 */
package com.mibelia.TheFarm.Interfaces;

public interface NotificationsInterface {
	void notificationsRecieve(int position, int state, int total, int idType, String name, int idNotification, int idReward);
	void notificationsError(String msg);
}
