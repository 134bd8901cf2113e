/*
 * Runs one ad request and routes its outcome to an AdLoadCallback. execute builds the
 * RequestProperty from the task contract, picks a GET or POST HttpTask by request type and hands
 * it to HttpExecutor with this object as listener. On success the task parses the bytes, the raw
 * response is passed on, and the holder's mode chooses between onAdsLoaded and onError. An HTTP
 * status error becomes code 11_04_10_00 plus the status, so 404 gives 11_04_14_04.
 */
package com.ak.torch.core.request;

import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpListener;
import com.ak.base.http.HttpPostTask;
import com.ak.base.http.HttpTask;
import com.ak.base.http.RequestProperty;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.callback.AdLoadCallback;
import com.ak.torch.base.callback.RequestResult;
import com.ak.torch.base.callback.RequestTaskContract;

import java.util.List;

/**
 * 拉取广告请求过程中的处理
 */
public final class RequestHandler implements HttpListener {
    /**
     * 广告请求任务
     */
    private RequestTaskContract request;
    /**
     * 广告回调监听
     */
    private AdLoadCallback listener;

    public RequestHandler(RequestTaskContract request, AdLoadCallback listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * 执行广告请求任务
     */
    public final void execute() {
        RequestProperty property;
        property = request.createRequest();
        if (property == null) {
            if (listener != null) {
                // A null request property is reported only when a listener exists, using the same
                // code as exceptions.
                listener.onError(11_04_00_00, "requestProperty is null");
            }
            return;
        } else {
            HttpTask task = null;
            // Type 2 selects GET and type 1 POST; any other type sends nothing and no callback
            // fires.
            if (request.getRequestType() == 2) {
                task = new HttpGetTask(property);
            } else if (request.getRequestType() == 1) {
                task = new HttpPostTask(property);
            }
            if (task != null) {
                task.setListener(this);
                HttpExecutor.getInstance().execute(task);
            }
        }
    }

    /**
     * 请求回调结果，主要解析广告返回值，转换为对应的bean对象，返回给上一层
     *
     * @param response 广告请求返回的原始数据结构
     */
    @Override
    public final void onSuccess(int responseCode, byte[] response) {
        //解析请求返回值
        RequestResult result = request.parseResponse(response);
        // The raw response is passed on before the ads or the error, so onResponse fires for
        // failed parses too.
        listener.onResponse(result.response);
        //回传解析后的广告
        ValueHolder<List<AdBase>> holder = result.holder;
        if (holder.mode == ValueHolder.Mode.FIRST) {
            listener.onAdsLoaded(holder.value);
        } else {
            listener.onError(holder.code, holder.tag);
        }
    }

    /**
     * http请求返回异常状态码回调
     */
    @Override
    public final void onStatusError(HttpTask task, int stateCode) {
        //任何非正常起返回都是错误的
        listener.onError(11_04_10_00 + stateCode, "http request stateCode:" + stateCode);
    }

    /**
     * 执行过程发生异常
     */
    @Override
    public final void onException(HttpTask task, Throwable exception, String extra) {
        // The throwable is not forwarded; only extra reaches the listener, as the message.
        listener.onError(11_04_00_00, extra);
    }

    /**
     * http请求执行开始回调
     */
    @Override
    public final void onStart(HttpTask task) {}
}
