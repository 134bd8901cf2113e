// Stand-in for the com.lucan.ajtools build-tool annotation library (not served by any registry).
package com.lucan.ajtools.tag;

/**
 * Value type of an AJDebug setting.
 */
public enum AJTag {
    BOOLEAN
}
