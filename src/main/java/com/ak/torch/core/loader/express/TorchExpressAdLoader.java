package com.ak.torch.core.loader.express;

import com.ak.torch.core.loader.IAdLoader;

/**
 * Express (template) ad loader.
 */
public interface TorchExpressAdLoader extends IAdLoader {
}
