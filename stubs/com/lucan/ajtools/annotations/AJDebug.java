// Stand-in for the com.lucan.ajtools build-tool annotation library (not served by any registry).
package com.lucan.ajtools.annotations;

import com.lucan.ajtools.tag.AJTag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a field or constructor for the debug build tool; it has no runtime effect.
 */
@Target({ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface AJDebug {
    String value() default "";

    AJTag type() default AJTag.BOOLEAN;
}
