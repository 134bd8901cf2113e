package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.Strategy;

import java.util.Comparator;

final class SpaceComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        Strategy.Space arg2 = (Strategy.Space) arg0;
        Strategy.Space arg3 = (Strategy.Space) arg1;
        // Orders spaces descending by zjs*discount.
        return Double.compare(arg3.zjs*arg3.discount, arg2.zjs*arg2.discount);
    }

}
