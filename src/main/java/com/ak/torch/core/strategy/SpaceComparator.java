/*
 * Orders spaces by zjs times discount, highest first, so a sort puts the largest value at the
 * head.
 */
package com.ak.torch.core.strategy;

import com.ak.torch.base.strategy.Strategy;

import java.util.Comparator;

final class SpaceComparator implements Comparator<Strategy.Space> {
    @Override
    public int compare(Strategy.Space first, Strategy.Space second) {
        // Orders spaces descending by zjs*discount.
        return Double.compare(second.zjs*second.discount, first.zjs*first.discount);
    }

}
