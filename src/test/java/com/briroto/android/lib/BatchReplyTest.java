package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briroto.android.hal.GVector;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A batch reply is matched to its requests by order: each slot's envelope goes to its own
 * endpoint, a failed slot is reported to that endpoint only, and "retry" or a failure with a
 * 5xx code above 501 puts the endpoint back in the queue. A batch failed for its access token
 * goes back to the post, which is told the token to drop.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchReplyTest
{
    static final List<String> processed = new ArrayList<String>();

    /** Endpoint that notes what the batch handed it. */
    static class Call extends BaseApiRequest
    {
        final String path;
        final String body;

        Call(String path, String body)
        {
        this.path = path;
        this.body = body;
        this.response = new ResultJsonHandler();
        }

        @Override public boolean url(StringBuilder sb) { sb.append(path); return false; }
        @Override public String post() { return body; }
        @Override public void cancel() { }
        @Override public boolean process()
        {
        processed.add(path + ":" + getResult() + ":" + getError());
        return "ok".equals(getResult());
        }
    }

    static class Sink implements ItemSink
    {
        final List<String> calls = new ArrayList<String>();
        @Override public void addItem(BatchRequest request) { calls.add("add"); }
        @Override public void removeItem(BatchRequest request) { calls.add("remove"); }
        @Override public void removeItemById(String id) { calls.add("removeById:" + id); }
    }

    GBrirotoPrivate briroto;

    @Before
    public void startCore()
    {
        processed.clear();
        briroto = LibFactory.createBriroto(RuntimeEnvironment.getApplication(), "api.briroto.test", "key", null);
        briroto.start();
    }

    @After
    public void stopCore()
    {
        briroto.stop();
    }

    @Test
    public void slotsGoToTheirOwnEndpoints()
    {
        Call a = new Call("a", null), b = new Call("b", "{\"x\":[1]}"), c = new Call("c", null), d = new Call("d", null);
        GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();
        endpoints.addElement(a);
        endpoints.addElement(b);
        endpoints.addElement(c);
        endpoints.addElement(d);
        Sink sink = new Sink();
        BatchRequest request = new BatchRequest(briroto, sink, endpoints);
        Primitive userAgent = new Primitive(false);
        assertEquals("[{\"method\":\"GET\",\"url\":\"a\"},{\"method\":\"POST\",\"url\":\"b\",\"body\":{\"x\":[1]}},"
                + "{\"method\":\"GET\",\"url\":\"c\"},{\"method\":\"GET\",\"url\":\"d\"}]", request.buildBody(userAgent));

        assertTrue(request.parseResponse("{\"result\":\"ok\",\"response\":{\"batch\":["
                + "{\"code\":200,\"body\":{\"result\":\"ok\",\"response\":{},\"meta\":{\"time\":1700000000000}}},"
                + "{\"code\":200,\"body\":{\"result\":\"failure\",\"meta\":{\"error\":\"invite_code\",\"error_detail\":\"no such code\"}}},"
                + "{\"code\":503,\"body\":{\"result\":\"failure\",\"meta\":{\"error\":\"unavailable\"}}},"
                + "{\"code\":200,\"body\":{\"result\":\"retry\"}}"
                + "]},\"meta\":{\"time\":1700000000000}}"));
        request.processResults();

        assertEquals("[a:ok:, b:failure:invite_code]", processed.toString());
        assertEquals("no such code", b.getErrorDetail());
        assertEquals(2, request.getEndpoints().size());
        assertSame(c, request.getEndpoints().elementAt(0));
        assertSame(d, request.getEndpoints().elementAt(1));
        assertEquals("[remove]", sink.calls.toString());
    }

    @Test
    public void tokenFailureGoesBackForLogin()
    {
        GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();
        endpoints.addElement(new Call("a", null));
        Sink sink = new Sink();
        BatchRequest request = new BatchRequest(briroto, sink, endpoints);
        request.buildBody(new Primitive(false));
        request.accessToken = "t1";
        assertTrue(request.parseResponse("{\"result\":\"failure\",\"meta\":{\"error\":\"oauth_token\"}}"));
        request.processResults();
        assertEquals("[]", processed.toString());
        assertEquals(1, request.getEndpoints().size());
        assertEquals("[add, removeById:t1]", sink.calls.toString());
    }
}
