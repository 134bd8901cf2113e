// Stand-in for the com.lucan.ajtools build-tool annotation library (not served by any registry).
package com.lucan.ajtools.tag;

/**
 * Build an AJDelete removes a method from.
 */
public enum Indate {
    OUTER
}
