package com.ak.torch.shell.leave;

/**
 * Told by the host each time the SDK sends the user out of the app (deep link, browser, app).
 */
public interface LeaveAppListener {
    void onLeaveApp();
}
