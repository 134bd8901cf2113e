/*
 * Mutable holder pairing a value with a code, a tag and a mode, which starts at Mode.FIRST.
 */
package com.ak.torch.base.bean;

public final class ValueHolder<T> {
    public int code;
    public String tag;
    public T value;
    public int mode = Mode.FIRST;

    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
    }
}
