/*
 * Checks how HTTP failures and server replies reach an OnResultCallBack. Each subscriber from
 * subscriber() appends one line per callback to the shared results list, "ok" or "code message",
 * and keeps the last success value in data, so each case clears results first and compares the
 * whole list. The first test feeds exceptions straight to onError; the second goes through
 * HttpManager to AppTest's server and waits for its asynchronous replies.
 */
package com.calvonex.smart.gk.m.repository;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import com.calvonex.smart.gk.m.AppTest;
import com.calvonex.smart.gk.m.bean.WebUrlBean;
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack;
import com.calvonex.smart.gk.m.repository.exception.ApiException;
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber;
import com.google.gson.stream.MalformedJsonException;
import io.reactivex.exceptions.CompositeException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class HttpErrorTest extends AppTest {
    private final List<String> results = new ArrayList<>();
    private Object data;
    /**
     * Handed to every subscriber; nothing here moves its registry out of its initial state.
     */
    private final LifecycleOwner owner = new LifecycleOwner() {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };

    private <T> HttpSubscriber<T> subscriber() {
        return new HttpSubscriber<>(new OnResultCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                results.add("ok");
                data = t;
            }

            @Override
            public void onError(int code, String errorMsg) {
                results.add(code + " " + errorMsg);
            }
        }, owner.getLifecycle());
    }

    /**
     * Runs one failure synchronously through a fresh subscriber and returns a copy, so a later
     * clear cannot empty a list that is still being compared.
     */
    private List<String> errors(Throwable e) {
        results.clear();
        subscriber().onError(e);
        return new ArrayList<>(results);
    }

    @Test
    public void subscriberMapsErrorsToCodeAndMessage() {
        String timeout = ApiException.Companion.getCode_TimeOut() + " " + ApiException.Companion.getSOCKET_TIMEOUT_EXCEPTION();
        String offline = ApiException.Companion.getCode_UnConnected() + " " + ApiException.Companion.getCONNECT_EXCEPTION();
        String json = ApiException.Companion.getCode_MalformedJson() + " " + ApiException.Companion.getMALFORMED_JSON_EXCEPTION();
        // A message of the form code#text is expected to split into the code -111 and its text.
        assertEquals(List.of("-111 认证失败"), errors(new RuntimeException("-111#认证失败")));
        // A message without # is expected to pass through unchanged under the default code; no
        // message at all gives the unknown-error text instead.
        assertEquals(List.of(ApiException.Companion.getCode_Default() + " HTTP 404 Not Found"), errors(new IOException("HTTP 404 Not Found")));
        assertEquals(List.of(ApiException.Companion.getCode_Default() + " " + ApiException.Companion.getUNKNOWN_EXCEPTION()), errors(new IOException()));
        assertEquals(List.of(timeout), errors(new SocketTimeoutException("read timed out")));
        assertEquals(List.of(offline), errors(new ConnectException("refused")));
        assertEquals(List.of(offline), errors(new UnknownHostException("no.such.host")));
        // For a CompositeException each recognised cause is expected to report once, in order;
        // other causes add nothing, and only when none is recognised does a single unknown-error
        // line appear.
        assertEquals(List.of(timeout, json), errors(new CompositeException(new SocketTimeoutException(), new MalformedJsonException("bad"))));
        assertEquals(List.of(offline), errors(new CompositeException(new IllegalStateException("x"), new UnknownHostException())));
        assertEquals(List.of(ApiException.Companion.getCode_Default() + " " + ApiException.Companion.getUNKNOWN_EXCEPTION()),
                errors(new CompositeException(new IllegalStateException("x"), new IllegalArgumentException("y"))));
    }

    /** A status other than 1 reaches onError as the server's status and message; status 1 hands on the data. */
    @Test
    public void managerUnwrapsStatusOtherThanOne() {
        HttpManager.INSTANCE.loadExhibitionInfo(subscriber(), 999);
        // The reply arrives asynchronously, so the test polls until a callback has landed.
        waitFor(() -> !results.isEmpty());
        // Code 0 and this text are expected to come from the server's reply, not from an
        // exception.
        assertEquals(List.of("0 unknown exhibition 999"), results);

        results.clear();
        HttpManager.INSTANCE.loadZhinan(subscriber());
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("ok"), results);
        assertEquals(server.apiUrl().replace("/api/", "/page/guide"), ((WebUrlBean) data).getContent_url());
    }
}
