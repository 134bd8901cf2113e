/*
 * Runs one ad load across several candidate spaces in parallel and reports a single winner or a
 * failure to the result listener. start reads finishSign from the first candidate. With 1, the
 * first successful response wins. With 3, every space is first seeded with zjs times discount, and
 * responses are collected in spaceBidMap until handleResult or finish can pick the highest. An
 * optional protected space is requested alone first and wins outright if its price reaches its
 * maxThreshold. All callbacks are synchronized on the instance, and cancelRequest nulls the
 * listener so that any later callback is dropped.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequester;
import com.ak.torch.core.request.AdResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 优选策略
 */
public final class ParallelStrategy<T> extends BaseStrategy<T> implements AdResultListener<T> {
    /**
     * finishSign selects the ending rule. finishCount counts every response, success or failure,
     * so handleResult can tell when all candidates have answered.
     */
    private int finishSign, finishCount;

    /**
     * The candidate with plId 1 and a positive maxThreshold; if several match, the last one in
     * candidates is kept because the loop overwrites it.
     */
    private Strategy.Space protectedSpace;
    /**
     * Maps each space to its bid: a price-only estimate after start when finishSign is 3, replaced
     * by the discounted real price and the ad on success. finish skips entries whose ad is null.
     */
    private HashMap<Strategy.Space, Result> spaceBidMap = new HashMap<>();

    /**
     * requestInterval, requestLimit and extraParams are read only in the doRequest call made when
     * no protected space is requested, so they must be set before start.
     */
    private int requestInterval;
    private int requestLimit;
    private String extraParams = "";
    //ro不为0的广告位，按预估ecpm降序排列
    private LinkedList<Strategy.Space> realTimeSpaces = new LinkedList<>();
    //ro为0的广告位
    private LinkedList<Strategy.Space> nonRealTimeSpaces = new LinkedList<>();
    //筛选出的最大ecpm
    private Result maxBid;
    /**
     * Space that produced maxBid, updated together with it so the pair can be reported as one
     * result.
     */
    private Strategy.Space maxBidSpace;

    public ParallelStrategy(@NonNull ArrayList<Strategy.Space> spaces, int position) {
        super(spaces, position);
    }

    /**
     * 加载广告
     *
     * @param listener 加载广告的监听器
     */
    @Override
    public synchronized void start(@NonNull AdRequest request, @NonNull AdRequestConfig resultListener, @Nullable Activity activity, @Nullable TorchVideoOption videoOption, TorchAdViewListener listener) {
        // A second start on a running instance is ignored.
        if (isRunning) {
            return;
        }
        //基类赋值
        super.start(request, resultListener, activity, videoOption, listener);
        final AdRequester adRequester = new AdRequester();
        //结束标志取第一个广告位的值
        finishSign = candidates.get(0).finishSign;
        ErrorLogger.log("StrategyParallelTask requestAd position: " + position + " ,finish_sign: " + finishSign);
        //预先为各广告位赋值预估ecpm
        if (finishSign == 3) {
            for (Strategy.Space space : candidates) {
                ErrorLogger.log("StrategyParallelTask plId: " + space.plId + " ,spaceId: " + space.spaceId + " ,ro: " + space.ro + " ,zjs: " + space.zjs+" .zk: "+space.discount);
                if (space.maxThreshold > 0 && space.plId == 1) {
                    protectedSpace = space;
                    ErrorLogger.log("StrategyParallelTask protected spaceId: " + space.spaceId + " ,maxThreshold: " + space.maxThreshold);
                }
                if (space.ro != 0) {
                    realTimeSpaces.offer(space);
                } else {
                    nonRealTimeSpaces.add(space);
                }
                // The estimate is truncated to int: zjs 150 with discount 0.9 gives 135. It
                // carries no ad, so it is not yet a real bid.
                spaceBidMap.put(space, new Result((int) (space.zjs*space.discount)));
            }
        }
        //排序广告位
        sortRealTimeSpaces();
        //请求受保护的广告位
        boolean requestProtectSpace = false;
        // The protected space is requested alone first when its ro is 0 or its zjs already reaches
        // maxThreshold. Otherwise the flag stays false and every candidate is requested at once.
        if (protectedSpace != null && (protectedSpace.ro == 0 || protectedSpace.zjs>=protectedSpace.maxThreshold)) {
            ErrorLogger.log("StrategyParallelTask request protected");
            adRequester.request(protectedSpace, request, new AdResultListener<T>() {
                //受保护的广告请求成功
                @Override
                public void onAdSuccess(Strategy.Space space, T ad,int ecpm) {
                    ErrorLogger.log("StrategyParallelTask requestProtected onRequestSuccess cpm: " + ecpm + " ,maxThreshold: " + protectedSpace.maxThreshold);
                    if (isCancelled()) {
                        return;
                    }
                    //如果受保护的竞价成功
                    if (ecpm >= protectedSpace.maxThreshold) {
                        ErrorLogger.log("StrategyParallelTask call success protected max");
                        ParallelStrategy.this.listener.onRequestSuccess(space, new Result(ecpm, ad), position);
                        cancelRequest();
                    }
                    //如果受保护的竞价失败
                    else {
                        ErrorLogger.log("StrategyParallelTask protected failed, request other spaces");
                        // Below the threshold, the protected result goes through the normal
                        // success path, which applies the discount and counts it in finishCount,
                        // before the rest are requested.
                        ParallelStrategy.this.onAdSuccess(space, ad,ecpm);
                        //全部请求完毕
                        if (candidates.size() == 0) {
                            return;
                        }
                        //请求其余广告位
                        for (Strategy.Space nonRealSpace : new ArrayList<>(candidates)) {
                            if (nonRealSpace == space) {
                                continue;
                            }
                            adRequester.request(nonRealSpace, request, ParallelStrategy.this, activity, videoOption, listener);
                        }
                    }
                }

                //受保护的广告请求失败
                @Override
                public void onAdFailed(Strategy.Space space, AdRequest request, int errorCode, String message) {
                    ErrorLogger.log("StrategyParallelTask requestProtected onRequestFailed " + errorCode + " " + message+" ,request all spaces");
                    if (isCancelled()) {
                        return;
                    }
                    //请求所有的
                    for (Strategy.Space candidate : new ArrayList<>(candidates)) {
                        adRequester.request(candidate, request, ParallelStrategy.this, activity, videoOption, listener);
                    }
                }
            }, activity, videoOption, listener);
            //请求受保护的平台了
            requestProtectSpace = true;
        }

        //请求所有的
        if (!requestProtectSpace) {
            ErrorLogger.log("StrategyParallelTask no protected request all spaces");
            for (Strategy.Space space : new ArrayList<>(candidates)) {
                // Only this path passes requestLimit, requestInterval and extraParams to the
                // requester.
                adRequester.doRequest(space,request,this,activity,videoOption,listener,requestLimit,requestInterval,extraParams);
            }
        }
    }

    /**
     * The three setters only store values; start reads them, so calls made after start have no
     * effect on requests already issued.
     */
    public final void setRequestLimit(int requestLimit) {
        this.requestLimit = requestLimit;
    }

    public final void setRequestInterval(int requestInterval) {
        this.requestInterval = requestInterval;
    }

    public final void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
    /**
     * Puts the space with the highest zjs times discount at the head of realTimeSpaces;
     * handleResult peeks at that head.
     */
    private void sortRealTimeSpaces() {
        if (realTimeSpaces == null || realTimeSpaces.size() == 0 ) {
            ErrorLogger.log("StrategyParallelTask no need sortSpaces");
            return;
        }
        ErrorLogger.log("StrategyParallelTask sortSpaces");
        Collections.sort(realTimeSpaces, new SpaceComparator());
        //如果开启了调试模式，打印出排序后的广告位
        if (ErrorLogger.debugEnabled) {
            for (Strategy.Space space : realTimeSpaces) {
                ErrorLogger.log("StrategyParallelTask spaceId " + space.spaceId + " ,cpm: " + (space.zjs*space.discount));
            }
        }
    }

    /**
     * 取消请求
     */
    private synchronized void cancelRequest() {
        // A null listener is the cancellation flag read by isCancelled. Clearing candidates makes
        // getResult do nothing.
        ErrorLogger.log("StrategyParallelTask cancel");
        listener=null;
        candidates.clear();
    }

    private synchronized boolean isCancelled() {
        if(listener == null) return true;
        else return false;
    }

    /**
     * 请求成功
     */
    @Override
    public synchronized void onAdSuccess(Strategy.Space space, T ad,int cpm) {
        //任务已经取消
        if (isCancelled()) {
            return;
        }
        // Every success is discounted before any comparison: cpm 99 with discount 0.5 gives 49
        // after truncation.
        int realCpm = (int)(cpm * space.discount);
        ++finishCount;
        ErrorLogger.log("StrategyParallelTask onRequestSuccess spaceId: " +space.spaceId+" ,cpm: "+realCpm);
        //按时间结束，首个成功即返回
        if (finishSign == 1) {
            ErrorLogger.log("StrategyParallelTask onRequestSuccess finish_sign=time call success");
            listener.onRequestSuccess(space, new Result(realCpm, ad), position);
            cancelRequest();
        }
        //某个平台竞价成功，保存结果
        else {
            spaceBidMap.put(space, new Result(realCpm, ad));
            ErrorLogger.log("StrategyParallelTask saveAd spaceId: " + space.spaceId +" ,cpm: "+realCpm);
            //只找实时ecpm制的最大值
            if (nonRealTimeSpaces.remove(space)) {
                if (maxBid == null) {
                    maxBid = new Result(realCpm, ad);
                    maxBidSpace = space;
                    ErrorLogger.log("StrategyParallelTask new max spaceId: " + space.spaceId + " ,cpm: " + maxBid.cpm);
                } else if (realCpm > maxBid.cpm) {
                    maxBid = new Result(realCpm, ad);
                    maxBidSpace = space;
                    ErrorLogger.log("StrategyParallelTask replace max spaceId: " + space.spaceId + " ,cpm: " + maxBid.cpm);
                }
                ErrorLogger.log("StrategyParallelTask current real ecpm max cpm: "+maxBid.cpm);
            }
            handleResult(space);
        }
    }

    /**
     * 广告请求失败
     */
    @Override
    public synchronized void onAdFailed(Strategy.Space space, AdRequest request, int errorCode, String message) {
        //任务已经取消
        if (isCancelled()) {
            return;
        }
        // Each failure adds one comma-terminated entry; finish trims the last comma.
        errorLog.append("plId:").append(space.plId).append(",errorCode:").append(errorCode).append(",errorMsg:").append(message).append(",");
        ++finishCount;
        //移除请求失败的广告位
        realTimeSpaces.remove(space);
        nonRealTimeSpaces.remove(space);
        ErrorLogger.log("StrategyParallelTask onRequestFailed placeId: " +space.spaceId+" ,code: "+errorCode+" ,msg: "+message);
        handleResult(space);
    }


    /**
     * 处理广告位返回的结果
     */
    private synchronized void handleResult(final Strategy.Space space) {
        // Once every candidate has answered, finish decides, and the early rule below is not
        // consulted.
        if (finishCount == candidates.size()) {
            ErrorLogger.log("StrategyParallelTask handleResult all finish");
            finish(space);
        }
        //全部的实时ecpm制的广告位全部请求完毕，并且响应没有设置成功
        else if (nonRealTimeSpaces.size() == 0 && realTimeSpaces.size() > 0) {
            ErrorLogger.log("StrategyParallelTask all real time ecpm space over");
            if (maxBid != null) {
                ErrorLogger.log("StrategyParallelTask real time max ecpm: "+maxBid.cpm+" ,no real time max ecpm: "+spaceBidMap.get(realTimeSpaces.peek()).cpm);
                if (maxBid.cpm >= spaceBidMap.get(realTimeSpaces.peek()).cpm) {
                    ErrorLogger.log("StrategyParallelTask call success ");
                    listener.onRequestSuccess(maxBidSpace, maxBid, position);
                    cancelRequest();
                }
                //实时最大ecpm低于排序第一的广告位
                else {
                    ErrorLogger.log("StrategyParallelTask no real time ecpm ad: "+spaceBidMap.get(realTimeSpaces.peek()).ad);
                    if (spaceBidMap.get(realTimeSpaces.peek()).ad != null) {
                        ErrorLogger.log("StrategyParallelTask call success ");
                        listener.onRequestSuccess(realTimeSpaces.peek(), spaceBidMap.get(realTimeSpaces.peek()), position);
                        cancelRequest();
                    }
                }
            }
        }
    }

    /**
     * 竞价结束
     */
    private synchronized void finish(Strategy.Space space) {
        ErrorLogger.log("StrategyParallelTask finish " +listener);
        //任务已经取消
        if (isCancelled()) {
            return;
        }
        // Drops the trailing comma left by the last onAdFailed entry.
        if (errorLog.length() > 0) {
            errorLog.deleteCharAt(errorLog.length() - 1);
        }
        ErrorLogger.log("StrategyParallelTask finish sign: " + finishSign+" ,error: "+errorLog.toString());
        //时间控，所有平台都超时
        if (finishSign == 1) {
            errorLog.append("all platform time out");
            if (listener != null) {
                ErrorLogger.log("StrategyParallelTask call fail");
                listener.onRequestFailed(space, errorLog.toString(), position);
            }
        }
        //选择出ecpm最高的
        else {
            Strategy.Space maxEcpmSpace = null;
            Result maxAd = null;
            //找出竞价最高分的广告位
            for (Strategy.Space bidSpace : spaceBidMap.keySet()) {
                Result bid = spaceBidMap.get(bidSpace);
                if (bid.ad != null && (maxAd == null || bid.cpm > maxAd.cpm)) {
                    maxEcpmSpace = bidSpace;
                    maxAd = bid;
                }
            }
            ErrorLogger.log("StrategyParallelTask finish maxAd: "+maxAd);
            //竞价成功
            if (maxAd != null) {
                ErrorLogger.log("StrategyParallelTask call success");
                listener.onRequestSuccess(maxEcpmSpace, maxAd, position);
            }
            //竞价失败
            else {
                errorLog.append(" others platforms time out");
                ErrorLogger.log("StrategyParallelTask call fail");
                listener.onRequestFailed(space, errorLog.toString(), position);
            }
        }
        // Cancels after reporting, so later callbacks and getResult are ignored.
        cancelRequest();
    }

    @Override
    public synchronized void getResult() {
        ErrorLogger.log("StrategyParallelTask getResult has cancel " + (listener == null));
        if (candidates.size() > 0) {
            finish(candidates.get(0));
        }
    }
}
