/*
 * An Activity whose onCreate builds an AspectJ join point by hand and runs two advice methods
 * around the platform onCreate, and whose onStop sets Principal.salgoApp and disconnects the
 * shared chat connection when the app goes to the background. Control runs from onCreate to the
 * stats advice, then to the banner advice, then to super.onCreate. After the super call returns,
 * the two banner helpers are asked for a banner, and last a stats track is sent. Both advices name
 * the screen by the simple name of the type declared in the static join-point signature.
 */
package com.mibelia.TheFarm.Customs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.mibelia.TheFarm.Aspect.BannerAspectWithMethod;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Aspect.StatsGoogleTrackerAspect;
import com.mibelia.TheFarm.Principal;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.TheFarm.Utilities.WSChatObserver;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class ActivityChat extends Activity {

    // The stats advice wraps the banner advice, which wraps super.onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The join point carries this activity as both this and target, and the bundle as its only
        // argument. It is cast to ProceedingJoinPoint because both advice methods take that type.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        onCreateStatsAdvice(this, savedInstanceState, joinPoint, StatsGoogleTrackerAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint, this);
    }

    //LECTURA BANNER
    private static final void onCreateBanner(ActivityChat activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        onCreateBannerAdvice(activity, savedInstanceState, joinPoint, BannerAspectWithMethod.aspectOf(), (ProceedingJoinPoint) joinPoint, activity);
    }

    private void onCreateSuper(Bundle savedInstanceState, JoinPoint joinPoint) {
        super.onCreate(savedInstanceState);
    }

    //STATS GOOGLE
    private static final Object onCreateStatsAdvice(ActivityChat activity, Bundle savedInstanceState,
                                                    JoinPoint thisJoinPoint, StatsGoogleTrackerAspect aspectInstance, ProceedingJoinPoint joinPoint, Object passedVariable) {

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // The declaring type comes from the static signature, so the name is ActivityChat even
        // when a subclass instance runs this.
        String className = signature.getDeclaringType().getSimpleName();

        // Runs the banner advice, and through it super.onCreate, before tracking, so the track is
        // sent only after super.onCreate and both banner requests have returned.
        onCreateBanner(activity, savedInstanceState, joinPoint);
        SendStatsGoogleAspect stats = new SendStatsGoogleAspect();
        stats.sendTrack(className, passedVariable);

        return null;
    }

    // Se ejecuta cuando se hace el on create de la clase con el Bundle InstanceState
    private static final Object onCreateBannerAdvice(ActivityChat activity, Bundle savedInstanceState,
                                                     JoinPoint thisJoinPoint, BannerAspectWithMethod aspectInstance, ProceedingJoinPoint joinPoint, Object passedVariable) {

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String className = signature.getDeclaringType().getSimpleName();

        // super.onCreate must run first. The banner requests come after it, with the activity
        // itself passed as the extra argument.
        activity.onCreateSuper(savedInstanceState, joinPoint);
        GetBannerAspect banAspect = new GetBannerAspect();
        banAspect.dameBaner(className, passedVariable);

        GetBannerAspectAds banAspectads = new GetBannerAspectAds();
        banAspectads.dameBaner(className, passedVariable);

        return null;
    }


    /**
     * Returns true only when the process list holds an entry whose name equals this package name
     * and whose importance is foreground. A null list or no match gives false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();

        if (services != null) {
            String packageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo process : services) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        // Uses Utils.isAppInBackground, not the method above: only when the app is going to the
        // background are the flag set and the chat disconnected, before super.onStop.
        if (Utils.isAppInBackground(this)) {
            Principal.salgoApp = true;

            if (WSChatObserver.chatConected) {
                WSChatObserver wsChatUpdater = WSChatObserver.sharedInstance(this);
                wsChatUpdater.disconnect();
            }
        }

        super.onStop();
    }

    /**
     * Static join-point description for onCreate, built once when the class loads and shared by
     * every instance. onCreate reads it to make each runtime join point.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    static {
        Factory factory = new Factory("ActivityChat.java", ActivityChat.class);

        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.mibelia.TheFarm.Customs.ActivityChat", "android.os.Bundle", "savedInstanceState", "", "void"), 19);
    }

}
