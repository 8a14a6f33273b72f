/*
 * Wraps any onCreate or onViewCreated execution in woven code. After the original method returns,
 * it hands the declaring class's simple name and the running object to both the server banner
 * lookup and the ad placement. The singleton setup keeps any initialization failure as the cause
 * that aspectOf reports through NoAspectBoundException.
 */
package com.mibelia.TheFarm.Aspect;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class BannerAspectWithMethod {
    public static BannerAspectWithMethod ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }

    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new BannerAspectWithMethod();
    }

    public BannerAspectWithMethod() {
    }

    public static BannerAspectWithMethod aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.mibelia.TheFarm.Aspect.BannerAspectWithMethod", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Around("(execution(* onCreate(..)) || execution(* onViewCreated(..))) && this(object)")
    public Object baner(ProceedingJoinPoint joinPoint, Object object) throws Throwable {
        MethodSignature methodSignature = (MethodSignature)joinPoint.getSignature();
        // For example, a fragment class Animais that overrides onViewCreated yields Animais, which
        // each helper then looks up in its own table.
        String className = methodSignature.getDeclaringType().getSimpleName();
        Object result = joinPoint.proceed();
        new GetBannerAspect().dameBaner(className, object);

        // Both helpers run on every matched call, in this order, and each one skips names that
        // resolve to no entry in its table.
        new GetBannerAspectAds().dameBaner(className, object);
        return result;
    }

    private static Throwable ajc$initFailureCause;
}
