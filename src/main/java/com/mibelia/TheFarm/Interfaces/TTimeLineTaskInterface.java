package com.mibelia.TheFarm.Interfaces;

import com.mibelia.TheFarm.Conections.TTimeLineTask;
import com.mibelia.TheFarm.Objects.Twitt;

import java.util.ArrayList;

public interface TTimeLineTaskInterface {

	/**
	 * One method serves both outcomes, so implementers must check error alongside twitts.
	 */
	void twitts(String error, ArrayList<Twitt> twitts, TTimeLineTask.TypeTwitts type);

}
