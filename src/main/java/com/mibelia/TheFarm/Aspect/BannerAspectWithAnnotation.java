/*
 * Runs the banner lookup after any constructor or method marked with BannerAnnotation, using an
 * around advice that joins two named pointcuts. The static initializer builds the single instance
 * that aspectOf hands out. If that step fails, the cause is kept and aspectOf throws with it
 * instead. Each advised call first completes normally, then passes the declaring class's simple
 * name and the running object to a fresh GetBannerAspect.
 */
package com.mibelia.TheFarm.Aspect;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

@Aspect
public class BannerAspectWithAnnotation {
    public static BannerAspectWithAnnotation ajc$perSingletonInstance;
    /**
     * Both expressions match by the annotation's fully qualified name, so moving or renaming
     * BannerAnnotation requires updating these strings.
     */
    private static final String POINTCUT_METHOD = "execution(@com.mibelia.TheFarm.Aspect.BannerAnnotation * *(..))";
    private static final String POINTCUT_CONSTRUCTOR = "execution(@com.mibelia.TheFarm.Aspect.BannerAnnotation *.new(..))";

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            // The error is kept rather than thrown, which leaves the instance null, so hasAspect
            // reports false and aspectOf rethrows with this cause.
            ajc$initFailureCause = e;
        }

    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new BannerAspectWithAnnotation();
    }

    public BannerAspectWithAnnotation() {
    }

    public static BannerAspectWithAnnotation aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.mibelia.TheFarm.Aspect.BannerAspectWithAnnotation", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @Pointcut(POINTCUT_METHOD)
    public void methodAnnotatedWithBanner() {
    }

    @Pointcut(POINTCUT_CONSTRUCTOR)
    public void constructorAnnotatedWithBanner() {
    }

    /**
     * Instance methods and constructors marked with BannerAnnotation both run through this advice,
     * with the running object bound to object.
     */
    @Around("(methodAnnotatedWithBanner() || constructorAnnotatedWithBanner()) && this(object)")
    public Object baner(ProceedingJoinPoint joinPoint, Object object) throws Throwable {
        CodeSignature methodSignature = (CodeSignature)joinPoint.getSignature();
        // The simple name of the class declaring the executed code, for example Home, is the key
        // GetBannerAspect looks up.
        String className = methodSignature.getDeclaringType().getSimpleName();
        // proceed runs before the lookup, so the banner request sees the finished method or
        // constructor; an exception from the advised code propagates and skips the banner.
        Object result = joinPoint.proceed();
        new GetBannerAspect().dameBaner(className, object);
        return result;
    }

    private static Throwable ajc$initFailureCause;
}
