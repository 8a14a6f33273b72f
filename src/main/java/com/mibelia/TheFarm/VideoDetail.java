/*
 * Plays one multimedia item as an HLS stream in a Brightcove view, with Google IMA ads placed
 * before the content. onCreate reads the serialized item and sets up the controller and event
 * emitter. It then calls setupGoogleIMA, which registers its listeners and creates the IMA
 * component before the video is added. One listener emits a pre-roll cue point when the source is
 * set, and another builds the ad requests and companion slot when IMA asks for them. The shared pd
 * field holds a loading dialog that is shown when ads are requested and after each ad completes,
 * and dismissed by didPlay, by a failed ad, or by the ad player's play and resume callbacks.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.SeamlessVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Models.ItemMultimedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoDetail extends Activity {

    private ItemMultimedia item;
    private SeamlessVideoView brightcoveVideoView;
    private BrightcoveMediaController mediaController;
    private EventEmitter eventEmitter;
    private GoogleIMAComponent googleIMAComponent;
    private String TAG = "VIDEOX";
    /**
     * Each URL here becomes one AdsRequest when IMA asks for ads.
     */
    private String[] googleAds = {Utils.urlBanner};
    /**
     * Shared by several listeners. Each show replaces the stored reference, and each dismiss acts
     * on the latest one.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is visible, so long videos aren't cut off by
        // the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.viewer_videos);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras the activity finishes and returns at once, so no player or ad setup
            // takes place.
            item = (ItemMultimedia) extras.getSerializable("item");
        } else {
            finish();
            return;
        }
        brightcoveVideoView = (SeamlessVideoView) findViewById(R.id.brightcove_video_view);
        mediaController = new BrightcoveMediaController(brightcoveVideoView);
        brightcoveVideoView.setMediaController(mediaController);
        brightcoveVideoView.getAnalytics().setAccount("1234567890");
        eventEmitter = brightcoveVideoView.getEventEmitter();
        // Listeners are registered here before the video is added below, so they are already in
        // place when the source is set and when IMA asks for ad requests.
        setupGoogleIMA();
        brightcoveVideoView.add(Video.createVideo(item.getVideo_url(), DeliveryType.HLS));
        brightcoveVideoView.start();

        // Banner loading and screen tracking after the screen is set up
        String className = VideoDetail.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    /**
     * BEFORE places the ad ahead of the content, making it a pre-roll. The cue point carries an
     * empty properties map and is sent to the IMA component wrapped under the "cue_point" key.
     */
    private void setupCuePoints(Source source) {
        //Create Cue Point that will trigger an Ad
        CuePoint.PositionType positionType = CuePoint.PositionType.BEFORE;
        Map<String, Object> properties = new HashMap<>();
        String type = "ad";
        Map<String, Object> cuePointProperties = new HashMap<>();
        CuePoint cuePoint = new CuePoint(positionType, type, properties);
        cuePointProperties.put("cue_point", cuePoint);
        //Give cue point to google ima component
        eventEmitter.emit("setCuePoint", cuePointProperties);
    }

    private void setupGoogleIMA() {
        // Runs each time a source is set on the view, adding one ad cue point for that source.
        eventEmitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Source source = (Source) event.properties.get("source");
                setupCuePoints(source);
            }
        });
        // Declared final so the anonymous listener below can use it.
        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        // Log only, with no change to the dialog or to playback.
        eventEmitter.on("didStartAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.e(TAG + "-DID_START_AD", event.getType());
            }
        });
        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // No ad plays, so no ad player callback will clear the loading dialog.
                Utils.dismisProgres(pd);
                Log.e(TAG + "-FAIL", event.getType());
            }
        });
        eventEmitter.on("didCompleteAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // After an ad finishes, a progress dialog covers the gap until the content plays
                // (didPlay) or another ad plays (onPlay, onResume), which dismiss it.
                pd = Utils.showProgress(getResources().getString(R.string.cargando), VideoDetail.this);
                Log.e(TAG + "-DID_COMPLETE_AD", event.getType());
            }
        });
        eventEmitter.on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Utils.dismisProgres(pd);
            }
        });
        eventEmitter.on("adsManagerLoaded", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.e(TAG + "-ADS_MANAGER_LOADED", event.getType());
            }
        });
        // googleIMAComponent is only assigned later in this method, but this listener runs
        // afterwards, when the IMA component asks for ad requests, so the field is set by then.
        eventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                //Create Ad Display Container for Google to know where to place Ads
                AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
                adDisplayContainer.setPlayer(googleIMAComponent.getVideoAdPlayer());
                adDisplayContainer.setAdContainer(brightcoveVideoView);

                // Let's add Companion Ad Slots for Google to know
                // where to place Companion video ads
                ArrayList<CompanionAdSlot> companionSlots = new ArrayList<CompanionAdSlot>();
                CompanionAdSlot slot = sdkFactory.createCompanionAdSlot();
                ViewGroup companionLayout = (ViewGroup) findViewById(R.id.ad_frame);
                slot.setContainer(companionLayout);
                // The size is read when the event fires, so it reflects whatever the ad frame
                // measures at that moment.
                slot.setSize(companionLayout.getWidth(), companionLayout.getHeight());
                companionSlots.add(slot);
                adDisplayContainer.setCompanionSlots(companionSlots);

                //Create ads request for each google ad url we have
                ArrayList<AdsRequest> adsRequests = new ArrayList<AdsRequest>(googleAds.length);
                for (String adURL : googleAds) {
                    AdsRequest request = sdkFactory.createAdsRequest();
                    request.setAdTagUrl(adURL);
                    request.setAdDisplayContainer(adDisplayContainer);
                    adsRequests.add(request);
                }
                //Attach the ads requests to the event so Google IMA can request the ads
                event.properties.put("adsRequests", adsRequests);
                //Hand the event back to the emitter
                eventEmitter.respond(event);

                // Shown after the requests are handed over, covering the wait until an ad plays or
                // fails.
                pd = Utils.showProgress(getResources().getString(R.string.cargando), VideoDetail.this);
                Log.e(TAG + "-ADS_REQUEST_FOR_VIDEO", event.getType());
            }
        });
        // Logs the view and emitter instances just before they are passed to the IMA component.
        Log.e("TAG", brightcoveVideoView + " / " + eventEmitter);
        // Built after all the listeners above are registered, using the same view and emitter.
        googleIMAComponent = new GoogleIMAComponent(brightcoveVideoView, eventEmitter);
        // These callbacks come from IMA's ad player. Only onPlay and onResume touch the dialog;
        // the other callbacks only log or do nothing.
        googleIMAComponent.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onPlay() {
                Utils.dismisProgres(pd);
                Log.e(TAG + "-onPlay", "onPlay");

            }

            @Override
            public void onVolumeChanged(int i) {
            }

            @Override
            public void onPause() {
                Log.e(TAG + "-onPause", "onPause");
            }

            @Override
            public void onResume() {
                Utils.dismisProgres(pd);
                Log.e(TAG + "-onResume", "onResume");
            }

            @Override
            public void onEnded() {
                Log.e(TAG + "-onEnded", "onEnded");
            }

            @Override
            public void onError() {
                Log.e(TAG + "-onError", "onError");
            }
        });
    }

}
