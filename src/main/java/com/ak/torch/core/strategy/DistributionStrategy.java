/*
 * Runs one ad request from a fetched strategy to a single success or failure callback. request
 * stores the inputs, clears per-run state and asks StrategyRequester for a strategy, whose result
 * enters handleStrategy. handleStrategy keeps only supported spaces, groups them by position and
 * posts one StrategyTask per position on the main looper, staggered in time, plus a TimeoutTask.
 * Each task starts a serial or parallel runner that reports back through onRequestSuccess or
 * onRequestFailed. The strategy's finishSign picks the winner: the first success, the highest cpm,
 * or the best position. All shared state is guarded by this object's monitor, and cancel clears
 * resultListener so that late runner callbacks are ignored.
 */
package com.ak.torch.core.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.config.PlatformFilter;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.base.strategy.Strategy.Space;
import com.ak.torch.base.strategy.StrategyRequester;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.track.AdEventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DistributionStrategy<T> implements AdRequestConfig {
    /**
     * Blocks overlapping requests; callSuccess and callFail clear it so that the instance can be
     * reused.
     */
    private boolean isRequesting = false;
    private AdRequest spaceInfo;
    private Strategy strategy;
    private Activity activity;
    private TorchVideoOption videoOption;
    private AdRequestCallback resultListener;
    /**
     * A TreeMap, so positions iterate in ascending order; that order drives both the task schedule
     * and pendingPositions.
     */
    private TreeMap<Integer, ArrayList<Space>> positionAds = new TreeMap<>();
    private HashMap<Integer, BaseStrategy.Result> positionResults = new HashMap<>();
    /**
     * Holds the largest space timeOut seen at each position; this is the delay before the next
     * position is started.
     */
    private HashMap<Integer, Integer> positionTimeouts = new HashMap<>();
    /**
     * Tasks that are posted but have not run yet; run() moves a task to finishedTasks, and only
     * finishedTasks have a runner that onTimeout can query.
     */
    private LinkedList<StrategyTask> runningTasks = new LinkedList<>();
    private LinkedList<StrategyTask> finishedTasks = new LinkedList<>();
    /**
     * Scheduled positions in ascending order, minus any that have failed, so the head is the
     * best-ranked position that can still succeed.
     */
    private LinkedList<Integer> pendingPositions = new LinkedList<>();
    /**
     * Once finishCount equals taskCount, every scheduled position has reported or been cancelled,
     * and finishRequest runs.
     */
    private int taskCount;
    private int finishCount;
    private StringBuilder errorMessages;
    private TimeoutTask timeoutTask;
    private int maxCpm = 0;
    /**
     * A value of -1 means no success has been recorded yet for cpm mode or priority mode.
     */
    private int maxCpmPosition = -1;
    private int maxPriorityPosition = -1;
    private int sourceType;
    private long startTime;

    private WeakReference<TorchAdViewListener> listenerRef;
    private int adWidth, adHeight;
    private String spaceExtra;
    private Space bestAd;

    public final synchronized boolean request(@NonNull AdRequest request, Activity context, TorchVideoOption videoOption, AdRequestCallback callback, TorchAdViewListener adViewListener, int adWidth, int adHeight, String spaceExtra) {
        ErrorLogger.log("DistributionStrategy request mIsRequesting: " + isRequesting + " spaceId: " + request.getAdSpaceId());
        // A second call made while a request is in progress is refused with false and changes
        // nothing.
        if (isRequesting)
            return false;
        spaceInfo = request;
        spaceInfo.setRequestTime(System.currentTimeMillis());
        activity = context;
        this.videoOption = videoOption;
        this.resultListener = callback;
        listenerRef = new WeakReference<>(adViewListener);
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.spaceExtra = spaceExtra;
        // Must run before the strategy request, so that the callback's handleStrategy starts from
        // empty maps and zeroed counters.
        reset();

        StrategyRequester strategyRequester = new StrategyRequester(request.getAdSpaceId());
        strategyRequester.setDisplayType(request.getMode());
        strategyRequester.requestStrategy(new StrategyRequester.StrategyCallback() {
            @Override
            public void onStrategyResult(Strategy s, int sourceType, long requestTime) {
                strategy = s;
                DistributionStrategy.this.sourceType = sourceType;
                startTime = requestTime;
                handleStrategy();
            }
        });
        isRequesting = true;
        return true;
    }

    private synchronized void reset() {
        errorMessages = new StringBuilder();
        timeoutTask = new TimeoutTask();

        positionAds.clear();
        positionResults.clear();
        positionTimeouts.clear();
        runningTasks.clear();
        finishedTasks.clear();
        pendingPositions.clear();
        maxCpmPosition = -1;
        maxPriorityPosition = -1;
        maxCpm = 0;

        taskCount = 0;
        finishCount = 0;
    }

    private synchronized void handleStrategy() {
        ErrorLogger.log("DistributionStrategy  handleStrategy");
        ArrayList<Space> spaces = null;
        if (strategy == null || strategy.spaces == null || strategy.spaces.size() == 0) {
            spaces = null;
        } else {
            // Keeps only spaces whose platform id is listed for this display mode, and skips plId
            // 9 whenever GlobalConfig.initState is non-zero.
            ArrayList<Space> supportSpace = new ArrayList<>();
            for (int i = 0; i < strategy.spaces.size(); i++) {
                ErrorLogger.log("DistributionStrategy  supportPl " + strategy.spaces.get(i).plId);
                if (PlatformFilter.getPlatforms(spaceInfo.getMode()).contains(strategy.spaces.get(i).plId)) {
                    if (GlobalConfig.initState != 0 && strategy.spaces.get(i).plId == 9) {
                        continue;
                    }
                    ErrorLogger.log("DistributionStrategy  supportPl contains");
                    supportSpace.add(strategy.spaces.get(i));
                }
            }
            spaces = supportSpace;
        }
        // With no strategy or no supported space, falls back to a single direct request and never
        // schedules tasks or a timeout.
        if (spaces == null || spaces.size() == 0) {
            ErrorLogger.log("DistributionStrategy  没有找到策略，执行max请求");
            maxStrategy(activity, videoOption);
            return;
        }

        // In mode 6, every space is moved to position 1 and enabled, so the whole list becomes one
        // serial task in its sorted order.
        if (spaceInfo.getMode() == 6) prepareMaxStrategy(spaces);
        spaceInfo.setExtArray(strategy.testIds);
        for (int i = 0; i < spaces.size(); i++) {
            Space space = spaces.get(i);
            if (positionAds.get(space.position) == null) {
                positionAds.put(space.position, new ArrayList<>());
            }
            positionAds.get(space.position).add(space);
            ErrorLogger.log("DistributionStrategy  addSpace position: " + space.position + " ,spaceId: " + space.spaceId);

            if (positionTimeouts.get(space.position) == null || positionTimeouts.get(space.position) < space.timeOut) {
                positionTimeouts.put(space.position, space.timeOut);
            }
        }
        if (ErrorLogger.debugEnabled)
            for (int position : positionAds.keySet()) {
                ArrayList<Space> ads = positionAds.get(position);
                ErrorLogger.log("DistributionStrategy position: " + position + " ,timeout: " + positionTimeouts.get(position));
                for (Space space : ads) {
                    ErrorLogger.log("DistributionStrategy              " + space.spaceId);
                }
            }
        // 按position发起请求，每个position的请求之间存在延时
        int delayCount = 0;
        Iterator<Integer> keys = positionAds.keySet().iterator();
        // Each position starts after the summed timeouts of the earlier ones. For example, with
        // timeouts 500 and 800 and a strategy timeOut of 1000, the first position starts at 0, the
        // second at 500, and the loop stops with delayCount at 1300, so any third position is
        // never scheduled or counted in taskCount.
        while (keys.hasNext() && delayCount < strategy.timeOut) {
            int position = keys.next();
            pendingPositions.add(position);
            ArrayList<Space> ads = positionAds.get(position);
            StrategyTask task = new StrategyTask(ads, position);
            runningTasks.add(task);
            mainHandler.postDelayed(task, delayCount);
            taskCount++;
            ErrorLogger.log("DistributionStrategy execute task position, " + position + " ,delayTime: " + delayCount);
            delayCount += positionTimeouts.get(position);
        }
        // Fires once the whole strategy time has passed, whatever the delays of the individual
        // positions.
        mainHandler.postDelayed(timeoutTask, strategy.timeOut);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final class StrategyTask implements Runnable {
        private BaseStrategy<T> runner;
        private int position;
        private ArrayList<Space> spaces;

        private StrategyTask(ArrayList<Space> spaces, int position) {
            this.spaces = spaces;
            this.position = position;
        }

        @Override
        public void run() {
            synchronized (DistributionStrategy.this) {
                runningTasks.remove(this);
                finishedTasks.add(this);
                ErrorLogger.log("DistributionStrategy execute strategyTask position: " + position);
                // The first space's enabled flag picks the runner type for the whole position:
                // false gives a parallel runner, true a serial one.
                if (spaces.size() == 0) {
                    runner = null;
                } else if (!spaces.get(0).enabled) {
                    runner = new ParallelStrategy<>(spaces, position);
                } else {
                    runner = new SerialStrategy<>(spaces, position);
                }
                if (runner != null)
                    runner.start(spaceInfo, DistributionStrategy.this, activity, videoOption, listenerRef.get());
            }
        }
    }

    /**
     * 超时任务
     */
    private final class TimeoutTask implements Runnable {

        @Override
        public void run() {
            onTimeout();
        }
    }

    /**
     * 超时后，让已启动的子任务返回结果
     */
    private synchronized void onTimeout() {
        ErrorLogger.log("DistributionStrategy timeout get result ");
        // Only tasks that have already run own a runner; getResult asks each of them to report
        // what it has by now.
        for (int i = 0; i < finishedTasks.size(); i++) {
            if (finishedTasks.get(i).runner != null)
                finishedTasks.get(i).runner.getResult();
        }
    }

    private void callSuccess(Space space, T ad) {
        ErrorLogger.log("DistributionStrategy callSuccess ");
        // Reports status 0 with the time elapsed since request() stamped the request time.
        new AdEventTracker(spaceInfo.getAdSpaceId(), space.spaceId, space.appKey, space.plId, spaceInfo.getRequestId(), 2, spaceInfo.getMode(), this.strategy == null ? null : this.strategy.testIds).report(sourceType, startTime, 0, "", TimeUtils.now() - spaceInfo.getRequestTime()).send();
        if (resultListener != null)
            resultListener.onSuccess(new AdRequestCallback.Result(ad));
        isRequesting = false;
    }

    private void callFail(Space space, String error) {
        ErrorLogger.log("DistributionStrategy callFail ");
        new AdEventTracker(spaceInfo.getAdSpaceId(), space.spaceId, space.appKey, space.plId, spaceInfo.getRequestId(), 2, spaceInfo.getMode(), this.strategy == null ? null : this.strategy.testIds).report(sourceType, startTime, 1, error, TimeUtils.now() - spaceInfo.getRequestTime()).send();
        if (resultListener != null)
            resultListener.onFailure(11040001, error);
        isRequesting = false;
    }

    @Override
    public synchronized void onRequestSuccess(Space space, BaseStrategy.Result result, int index) {
        // A null listener means this request has already finished or been cancelled, so the
        // callback is dropped and nothing is counted.
        if (resultListener == null)
            return;
        ErrorLogger.log("DistributionStrategy onRequestSuccess spaceId: " + space.spaceId + " ,finish_sign: " + strategy.finishSign + " ,position: " + index + " ,cpm: " + result.cpm);
        finishCount++;
        // Mode 1 ends on the first success and stops all other work.
        if (strategy.finishSign == 1) {
            callSuccess(space, (T) result.ad);
            cancel();
            return;
        } else if (strategy.finishSign == 3) {// cpm
            // The first success is always recorded, and a later one replaces it only with a
            // strictly higher cpm. Successes at cpm 50, 80 and 80 keep the first 80.
            if (maxCpmPosition == -1 || maxCpm < result.cpm) {
                maxCpm = result.cpm;
                maxCpmPosition = index;
                bestAd = space;
            }
            ErrorLogger.log("DistributionStrategy cpm maxCpm: " + maxCpm + " ,maxCpmPosition: " + maxCpmPosition);
        } else if (strategy.finishSign == 2) {// priority
            ErrorLogger.log("DistributionStrategy priority maxPriority: " + pendingPositions.peek());
            // A success from the best-ranked position still alive wins at once. For example, with
            // pending positions 1 and 2, a success at 2 waits until position 1 fails, which
            // removes 1 and makes 2 the head.
            if (pendingPositions.peek() == index) {
                callSuccess(space, (T) result.ad);
                cancel();
                return;
            }
            // Otherwise the recorded best is the lowest position index that has succeeded so far.
            if (maxPriorityPosition == -1 || index < maxPriorityPosition) {
                maxPriorityPosition = index;
                bestAd = space;
            }
            // Unschedules positions not yet started and counts each as finished once, so
            // finishCount can still reach taskCount.
            cancelTasks(true);
            ErrorLogger.log("DistributionStrategy maxPriorityPosition: " + maxPriorityPosition);
        }
        // Stored for every non-immediate success; finishRequest reads it back by the recorded best
        // position.
        positionResults.put(index, result);
        checkFinished(space);
    }

    @Override
    public synchronized void onRequestFailed(Space space, String error, int index) {
        if (resultListener == null)
            return;
        finishCount++;
        // Errors are joined with a trailing comma; finishRequest strips the final one.
        errorMessages.append(error).append(",");
        // The Integer cast removes by value; with a plain int this would remove by list index.
        pendingPositions.remove((Integer) index);
        ErrorLogger.log("DistributionStrategy onRequestFailed ");
        checkFinished(space);
    }

    private synchronized void checkFinished(Space space) {
        ErrorLogger.log("DistributionStrategy handleResult finishCount: " + finishCount + " ,mTaskCount: " + taskCount);
        if (finishCount == taskCount)
            finishRequest(space);
    }

    /**
     * 策略完成，判断结果，决定回调成功或失败
     */
    private synchronized void finishRequest(Space space) {
        if (errorMessages.length() > 0)
            errorMessages.deleteCharAt(errorMessages.length() - 1);
        ErrorLogger.log("DistributionStrategy finish sign: " + strategy.finishSign + " ,error: " + errorMessages);
        // In mode 1, reaching this point means no position succeeded, since any success would
        // already have finished the request.
        if (strategy.finishSign == 1) {
            callFail(space, errorMessages.toString());
        } else {
            ErrorLogger.log("DistributionStrategy finish mAds size: " + positionResults.size());
            if (positionResults.size() == 0) {
                callFail(space, errorMessages.toString());
            } else if (strategy.finishSign == 2) {// priority
                // bestAd was set alongside maxPriorityPosition, so the reported space matches the
                // chosen result.
                BaseStrategy.Result ad = positionResults.get(maxPriorityPosition);
                callSuccess(bestAd, (T) ad.ad);
            } else if (strategy.finishSign == 3) {// cpm
                BaseStrategy.Result ad = positionResults.get(maxCpmPosition);
                callSuccess(bestAd, (T) ad.ad);
            }
        }
        cancel();
    }

    private void cancel() {
        ErrorLogger.log("DistributionStrategy cancel ");
        cancelTasks(false);
        mainHandler.removeCallbacks(timeoutTask);
        // Clearing the listener makes the runners' later callbacks return early.
        resultListener = null;
    }

    private synchronized void cancelTasks(boolean addFinishCount) {
        ErrorLogger.log("DistributionStrategy clearTask ");
        for (int i = 0; i < runningTasks.size(); i++) {
            mainHandler.removeCallbacks(runningTasks.get(i));
            // When true, each unscheduled task counts as finished, so finishCount can still reach
            // taskCount without it ever running.
            if (addFinishCount) {
                finishCount++;
            }
        }
        runningTasks.clear();
    }

    private static void prepareMaxStrategy(ArrayList<Space> spaces) {
        // Sorts by the original position first, so ranking order survives when every position is
        // then set to 1.
        Collections.sort(spaces, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return ((Space) a).position - ((Space) b).position;
            }
        });
        Iterator<Space> iterator = spaces.iterator();
        while (iterator.hasNext()) {
            Space space = iterator.next();
            space.position = 1;
            space.enabled = true;
        }
    }

    private void maxStrategy(Activity activity, TorchVideoOption videoOption) {
        ErrorLogger.log("DistributionStrategy maxStrategy");
        AdRequest copy = spaceInfo.copy();
        String spaceId = copy.getAdSpaceId();
        // Matches a leading "ag", so a space id of "ag123" becomes "123"; ids without it are kept
        // unchanged.
        String prefix = "^ag{1}";
        // 去掉广告位id开头的ag
        if (!TextUtils.isEmpty(spaceId) && !TextUtils.isEmpty(prefix)) {
            Matcher matcher = Pattern.compile(prefix).matcher(spaceId);
            if (matcher.find()) {
                spaceId = spaceId.substring(matcher.end(), spaceId.length());
            }
        }
        Space space = new Space(spaceId);
        space.finishSign = 1;
        ArrayList<Space> spaces = new ArrayList<>();
        spaces.add(space);
        ParallelStrategy<T> strategy = new ParallelStrategy<>(spaces, 1);
        // Passes adWidth and adHeight into these setters exactly as given.
        strategy.setRequestLimit(adWidth);
        strategy.setRequestInterval(adHeight);
        strategy.setExtraParams(spaceExtra);
        strategy.start(copy, new AdRequestConfig() {
            @Override
            public void onRequestSuccess(Space space, BaseStrategy.Result result, int index) {
                ErrorLogger.log("DistributionStrategy maxStrategy onRequestSuccess ");
                // Fallback results go straight to the final callbacks, bypassing the counting and
                // finishSign logic.
                callSuccess(space, (T) result.ad);
            }

            @Override
            public void onRequestFailed(Space space, String err, int index) {
                ErrorLogger.log("DistributionStrategy maxStrategy onRequestFailed ");
                callFail(space, err);
            }
        }, activity, videoOption, listenerRef.get());
    }
}
