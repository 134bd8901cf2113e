package com.ak.torch.shell.provider;

import com.ak.torch.base.provider.FileProvider;

/**
 * The SDK's file provider under the class name hosts declare (authority
 * "<package>.torchadsdkprovider"); it serves the downloaded APKs to the installer.
 */
public class TorchProvider extends FileProvider {
}
