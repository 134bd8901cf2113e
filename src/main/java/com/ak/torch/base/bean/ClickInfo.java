package com.ak.torch.base.bean;

/**
 * Click action of one ad: type 1 dials the number in target.
 */
public final class ClickInfo {
    public int type;
    public String target;
}
