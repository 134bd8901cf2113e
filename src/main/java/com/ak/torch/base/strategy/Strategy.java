/*
 * Plain data holder for one space's ad strategy as parsed from JSON: a global timeout, finish
 * sign, validity window and save time, plus the Space entries it lists.
 */
package com.ak.torch.base.strategy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Strategy {

    public JSONArray testIds;
    public int timeOut;
    public int finishSign;
    public long validityPeriod;
    public long saveTime;
    public ArrayList<Space> spaces;

    /**
     * Package-private, so empty instances are only created inside this package, e.g. by the parser
     * in StrategyRequester.
     */
    Strategy() {
    }

    /**
     * One entry of the strategy's space list, filled field by field from a JSON object by the
     * parser.
     */
    public static final class Space {
        public int plId;
        public int zjs;
        public int timeOut;
        public int zjsNum;
        public int position;
        public String spaceId;
        public String appKey;
        public JSONObject ext;
        public int ro;
        public int adCount;
        public double discount;
        public int maxThreshold = 0;
        public int finishSign;
        public boolean enabled;

        Space() {
        }

        /**
         * Public shortcut that sets only the space id and plId 1, leaving every other field at its
         * default.
         */
        public Space(String spaceId) {
            plId = 1;
            this.spaceId = spaceId;
        }

        /**
         * equals and hashCode keep Object identity, so two Space instances match only if they are
         * the same object, even when all their fields are equal.
         */
        @Override
        public final boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }
    }
}
