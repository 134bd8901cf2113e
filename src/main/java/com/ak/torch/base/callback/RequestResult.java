package com.ak.torch.base.callback;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.ValueHolder;

import org.json.JSONObject;

import java.util.List;

/**
 * A parsed ad response: the raw response object and the ads (mode FIRST) or the error.
 */
public final class RequestResult {
    public JSONObject response;
    public ValueHolder<List<AdBase>> holder;
}
