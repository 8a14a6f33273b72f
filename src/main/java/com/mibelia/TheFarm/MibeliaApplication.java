/*
 * Application subclass that starts Crashlytics through Fabric and keeps track of the activity most
 * recently created or resumed. onCreate wraps a join point around its call and passes it down
 * through two helpers. Each helper reads the simple class name from the signature before calling
 * the body or the next step.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;

import io.fabric.sdk.android.Fabric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

/**
 * onCreate runs the body, then requests banners, then sends stats under the name
 * "MibeliaApplication", with the Application as the context.
 */
public class MibeliaApplication extends Application {
    private static JoinPoint.StaticPart onCreateStaticPart = null;

    /**
     * Null until the first activity is created; the callbacks never clear it, so it can still
     * point to an activity that has been destroyed.
     */
    private Activity mCurrentActivity = null;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("MibeliaApplication.java", MibeliaApplication.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "onCreate", "com.mibelia.TheFarm.MibeliaApplication", "", "", "", "void"),
                18);
    }

    @Override
    public final void onCreate() {
        // onCreate takes no arguments, so only the application is passed, as both this and target.
        JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this);
        onCreateTrackingStats(joinPoint);
    }

    // Runs the banner-wrapped body, then sends the class to Google stats
    private void onCreateTrackingStats(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        // Banners are requested inside this call, so they always come before the stats call below.
        onCreateWithBanners(joinPoint);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    // Runs the body, then requests the banners for this class
    private void onCreateWithBanners(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        onCreateBody();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
    }

    private void onCreateBody() {
        // Fabric starts first, then lifecycle tracking is registered, and only after that does the
        // parent onCreate run.
        Fabric.with(this, new Crashlytics());
        // Registered before any activity starts, so the first activity's onActivityCreated is
        // seen.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        super.onCreate();
    }

    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    /**
     * The next activity that is created or resumed replaces whatever is set here.
     */
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Only the created and resumed events update the tracked activity; the resumed event covers
     * returning to an activity that already exists.
     */
    private final class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mCurrentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            mCurrentActivity = activity;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

    }



}
