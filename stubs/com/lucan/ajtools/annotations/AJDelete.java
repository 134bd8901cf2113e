// Stand-in for the com.lucan.ajtools build-tool annotation library (not served by any registry).
package com.lucan.ajtools.annotations;

import com.lucan.ajtools.tag.Indate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that the build tool removes from the given build; it has no runtime effect.
 */
@Target(ElementType.METHOD)
public @interface AJDelete {
    Indate indate();
}
