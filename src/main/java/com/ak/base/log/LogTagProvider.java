package com.ak.base.log;

/**
 * Supplies the tag that ErrorLogger writes under.
 */
public interface LogTagProvider {
    String getLogTag();
}
