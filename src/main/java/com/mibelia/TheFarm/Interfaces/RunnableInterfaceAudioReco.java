/*
 * Single callback that hands its implementer one JSONObject result to parse.
 */
package com.mibelia.TheFarm.Interfaces;

import org.json.JSONObject;

public interface RunnableInterfaceAudioReco {
	public void resultAudiorecognition(JSONObject result);
}
