/*
 * Adds nothing to AdEventTracker: the constructor passes item, event, flag and value straight
 * through.
 */
package com.ak.torch.core.report;

import com.ak.torch.base.bean.AdItem;
import com.ak.torch.core.track.AdEventTracker;

/**
 * An ad event report, as AdEventTracker.
 */
public class ReportEvent extends AdEventTracker {
    public ReportEvent(AdItem item, int event, int flag, int value) {
        super(item, event, flag, value);
    }
}
