/*
 * Express ads of the GDT API platform; request() runs the ExpressAdRequest built in the
 * constructor.
 */
package com.ak.torch.plgdtapi.ad.request;

import android.app.Activity;

import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.plak.request.ExpressAdRequest;

public final class GdtExpressRequest extends GdtApiRequest {

    public GdtExpressRequest(Activity activity, AdRequest adSlot, AdRequestCallback listener) {
        // One twin per instance, reused on every request() call.
        super(new ExpressAdRequest(activity, adSlot, listener, 0, 0, ""));
    }
}
