/*
 * Drives RequestHandler with a scripted request and a recording callback, and checks the code each
 * kind of ending yields: an HTTP error status, no request at all, a refused connection, a parsed
 * answer that reports failure, and a parsed answer that delivers ads. Request supplies the URL and
 * the method type, and hands back a holder the test filled beforehand, so the test, not the
 * response bytes, decides the parsed outcome. run starts one handler and blocks on Outcome's latch
 * until onAdsLoaded or onError fires.
 */
package com.ak.torch.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.ak.base.http.RequestProperty;
import com.ak.stub.StandInServer;
import com.ak.torch.TestSupport;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.ValueHolder;
import com.ak.torch.base.callback.AdLoadCallback;
import com.ak.torch.base.callback.RequestResult;
import com.ak.torch.base.callback.RequestTaskContract;
import com.ak.torch.core.request.RequestHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The codes RequestHandler reports for each way an ad request ends. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

    /** One request: its url and method; the answer is parsed into the given holder. */
    static final class Request implements RequestTaskContract {
        final String url;
        final int type;
        /**
         * Shared with parseResponse, so the mode, code, tag or value the test sets here decides
         * how the handler ends.
         */
        final ValueHolder<List<AdBase>> holder = new ValueHolder<>();

        Request(String url, int type) {
            this.url = url;
            this.type = type;
        }

        public RequestProperty createRequest() {
            // A null URL yields no RequestProperty, which the test expects to end with code
            // 11040000.
            return url == null ? null : new RequestProperty(url, "{}".getBytes());
        }

        public int getRequestType() {
            return type;
        }

        public RequestResult parseResponse(byte[] response) {
            // The response bytes are ignored: every answer parses to an empty JSONObject plus the
            // pre-filled holder.
            RequestResult result = new RequestResult();
            result.response = new JSONObject();
            result.holder = holder;
            return result;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Records the outcome of one request. */
    static final class Outcome implements AdLoadCallback {
        /**
         * Counted down only by onAdsLoaded and onError, not by onResponse, which can come first
         * with the parsed JSON.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject response;
        List<AdBase> ads;
        int code;
        String msg;

        public void onResponse(JSONObject responseInfo) {
            response = responseInfo;
        }

        public void onAdsLoaded(List<AdBase> adsBean) {
            ads = adsBean;
            done.countDown();
        }

        public void onError(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
            done.countDown();
        }
    }

    private static Outcome run(Request request) throws InterruptedException {
        Outcome outcome = new Outcome();
        new RequestHandler(request, outcome).execute();
        // The await result is ignored, so if neither callback fires within 5 s the fields keep
        // their defaults and code reads 0.
        outcome.done.await(5, TimeUnit.SECONDS);
        return outcome;
    }

    @Test
    public void errorCodes() throws Exception {
        StandInServer server = TestSupport.startServer();
        server.fail("/ad", 503);
        // The expected code ends in 503, the status the server was set to answer with.
        assertEquals(11041503, run(new Request(server.url("/ad"), 1)).code);

        // no request to send, and a request nobody answers, share one code
        assertEquals(11040000, run(new Request(null, 1)).code);
        int closed;
        // Port 0 binds any free port, and closing the socket at the end of the block leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(11040000, run(new Request("http://127.0.0.1:" + closed + "/ad", 1)).code);
        server.stop();
    }

    @Test
    public void answerIsParsedAndMethodFollowsType() throws Exception {
        StandInServer server = TestSupport.startServer();
        Request get = new Request(server.url("/report/get"), 2);
        // Mode SECOND with a code and tag makes the handler call onError with exactly those, while
        // onResponse still receives the parsed JSON.
        get.holder.mode = ValueHolder.Mode.SECOND;
        get.holder.code = 11040001;
        get.holder.tag = "no ads";
        Outcome failed = run(get);
        assertEquals(11040001, failed.code);
        assertEquals("no ads", failed.msg);
        assertNotNull(failed.response);
        assertEquals("GET", server.requests("/report/get").get(0).method);

        Request post = new Request(server.url("/report/post"), 1);
        post.holder.value = new ArrayList<>();
        Outcome loaded = run(post);
        // onAdsLoaded receives the very list the holder carries, and code stays 0 because onError
        // never runs.
        assertSame(post.holder.value, loaded.ads);
        assertEquals(0, loaded.code);
        assertEquals("POST", server.requests("/report/post").get(0).method);
        server.stop();
    }
}
