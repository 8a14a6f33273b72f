package com.mibelia.TheFarm.Utilities;

import com.renvetia.twitter.TwitterActivityTimeline;

/**
 * Tweets of a hashtag (extra "hashtag"); the timeline screen of com.renvetia.twitter under the name
 * the app starts.
 */
public class TwitterTimelineActivity extends TwitterActivityTimeline {
}
