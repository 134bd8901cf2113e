package com.ak.torch.core.report;

/**
 * Reads a report response; handed to IAdAction.onSuccess, null when the response needs no reading.
 */
public interface IParser {
}
