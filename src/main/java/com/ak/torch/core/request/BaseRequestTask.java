/*
 * Base for ad request tasks. Subclasses supply the body through buildBody, and createRequest wraps
 * the URL and body into a RequestProperty whose timeouts depend on the ad position. Static helpers
 * build failed ValueHolder results from a code and a message, and reportError sends one
 * AdErrorReporter report.
 */
package com.ak.torch.core.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.http.RequestProperty;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.callback.RequestTaskContract;
import com.ak.torch.core.report.AdErrorReporter;

import java.util.List;

public abstract class BaseRequestTask implements RequestTaskContract {
    protected String url;
    protected AdRequest requestInfo;

    public BaseRequestTask(AdRequest requestInfo, String url) {
        this.requestInfo = requestInfo;
        this.url = url;
    }

    /**
     * Mutates and returns the holder it is given; the mode is left as the caller set it.
     */
    protected static ValueHolder<List<AdBase>> fillResult(ValueHolder<List<AdBase>> holder, int code, String tag, List<AdBase> value) {
        holder.code = code;
        holder.tag = tag;
        holder.value = value;
        return holder;
    }

    /**
     * Each failure helper sets mode SECOND and a null value, which RequestHandler passes to
     * onError.
     */
    protected static ValueHolder<List<AdBase>> failure(int code, String msg) {
        ValueHolder<List<AdBase>> holder = new ValueHolder<>();
        holder.mode = ValueHolder.Mode.SECOND;
        return fillResult(holder, code, msg, null);
    }

    /**
     * The argument is used directly as the result code.
     */
    protected static ValueHolder<List<AdBase>> jsonError(int userInfoNil) {
        ValueHolder<List<AdBase>> holder = new ValueHolder<>();
        holder.mode = ValueHolder.Mode.SECOND;
        return fillResult(holder, userInfoNil, "JSON解析错误", null);
    }

    protected static ValueHolder<List<AdBase>> emptyAd(int code) {
        ValueHolder<List<AdBase>> holder = new ValueHolder<>();
        holder.mode = ValueHolder.Mode.SECOND;
        return fillResult(holder, code, "广告数据为空", null);
    }

    protected static ValueHolder<List<AdBase>> decryptError(Throwable e) {
        ValueHolder<List<AdBase>> holder = new ValueHolder<>();
        holder.mode = ValueHolder.Mode.SECOND;
        // Uses the fixed code 11_00_00_03 and appends the exception's message to the tag.
        return fillResult(holder, 11_00_00_03, "decrypt failed: " + e.getMessage(), null);
    }

    public abstract byte[] buildBody();

    public String getUrl() {
        return url;
    }

    @Override
    public RequestProperty createRequest() {
        // buildBody runs again on every createRequest call, and an override of getUrl changes the
        // target.
        RequestProperty p = new RequestProperty(getUrl(), buildBody());
        // The body is logged as text decoded with the platform default charset.
        ErrorLogger.verbose(new String(p.getBody()));

        // Position 7 gets connectTimeout and readTimeout; every other position uses loadTimeout to
        // connect and showTimeout to read.
        if (requestInfo.getPosition() == 7) {
            p.setConnectTimeout(GlobalConfig.connectTimeout);
            p.setReadTimeout(GlobalConfig.readTimeout);
        } else {
            p.setConnectTimeout(GlobalConfig.loadTimeout);
            p.setReadTimeout(GlobalConfig.showTimeout);
        }

        return p;
    }

    /**
     * 对错误信息的汇报进行了包装
     */
    public static void reportError(@NonNull int code, @NonNull String message, Throwable exception) {
        // The report carries the code, the message and the throwable.
        AdErrorReporter reporter = new AdErrorReporter(code, message);
        reporter.setThrowable(exception);
        if (!TextUtils.isEmpty(null)) {
            reporter.addInfo(null);
        }
        if (!TextUtils.isEmpty(null)) {
            reporter.addExtra(null);
        }
        reporter.report();
    }
}
