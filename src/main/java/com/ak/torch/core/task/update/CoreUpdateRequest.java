package com.ak.torch.core.task.update;

import org.json.JSONObject;

/**
 * Body of the cloud switch request; CoreUpdateTask fills it.
 */
public final class CoreUpdateRequest extends JSONObject {
}
