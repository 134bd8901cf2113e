package com.ak.torch.base.listener;

/**
 * Host hook for the file provider; the SDK sets no member of it.
 */
public interface FileProviderAdapter {
}
