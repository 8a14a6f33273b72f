/*
 * Marks constructors and methods for banner advice; CLASS retention keeps it in bytecode for
 * weaving but hides it from runtime reflection.
 */
package com.mibelia.TheFarm.Aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface BannerAnnotation {
}
