/*
 * Tracks screen views by wrapping any onCreate or onViewCreated execution in woven code. After the
 * original method returns, it passes the declaring class's simple name and the running object to a
 * new SendStatsGoogleAspect. Its single instance is created in the static initializer; if that
 * throws, the failure is kept and aspectOf raises NoAspectBoundException with it.
 */
package com.mibelia.TheFarm.Aspect;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class StatsGoogleTrackerAspect {
    public static StatsGoogleTrackerAspect ajc$perSingletonInstance;
    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }

    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new StatsGoogleTrackerAspect();
    }

    public StatsGoogleTrackerAspect() {
    }

    public static StatsGoogleTrackerAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.mibelia.TheFarm.Aspect.StatsGoogleTrackerAspect", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Around("(execution(* onCreate(..)) || execution(* onViewCreated(..))) && this(object)")
    public Object track(ProceedingJoinPoint joinPoint, Object object) throws Throwable {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        // This name is the key for SendStatsGoogleAspect's table, and the banner aspect matching
        // the same executions derives the same name.
        String className = methodSignature.getDeclaringType().getSimpleName();
        // Tracking runs only after the lifecycle method returns; an exception from it propagates
        // and no hit is sent.
        Object result = joinPoint.proceed();
        new SendStatsGoogleAspect().sendTrack(className, object);
        return result;
    }

    private static Throwable ajc$initFailureCause;
}
