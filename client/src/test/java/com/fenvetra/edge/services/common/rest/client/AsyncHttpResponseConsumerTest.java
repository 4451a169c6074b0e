/*
 * Runs AsyncHttpResponseConsumer against a local IngestionServer through a real async HTTP client.
 * One server and one client are started before all tests and closed after them. Successful replies
 * must parse into the requested protobuf response type. Error statuses must surface as a
 * RestException, either as the future's cause or, when the consumer is driven by hand, from
 * getException.
 */
package com.fenvetra.edge.services.common.rest.client;

import static org.junit.Assert.*;

import com.appdynamics.edge.platform.ingestion.IngestionServer;
import com.appdynamics.edge.platform.proto.v1.EntityIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.EntityIngestionResponse;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionResponse;
import com.fenvetra.datapipeline.auth.token.AuthToken;
import com.fenvetra.edge.services.common.rest.auth.RequestContext;
import com.fenvetra.edge.services.common.rest.client.exception.RestException;

import java.net.URI;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AsyncHttpResponseConsumerTest {

    private static final ClientRequestUtil util = new ClientRequestUtil();

    /**
     * Two entities, so the server's accepted count for this request is 2.
     */
    private static final EntityIngestionRequest entities = EntityIngestionRequest.newBuilder().addEntities("a").addEntities("b").build();

    private static IngestionServer server;

    private static CloseableHttpAsyncClient client;

    private static URI base;

    @BeforeClass
    public static void start() throws Exception {
        server = new IngestionServer(0);
        server.start();
        base = URI.create("http://127.0.0.1:" + server.getPort() + "/");
        // The async client must be started before execute is called, and all tests share it until
        // stop closes it.
        client = HttpAsyncClients.createDefault();
        client.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        client.close();
        server.stop();
    }

    /**
     * The context gets only a token registry and no principal. The consumer for the wanted type
     * goes in with no callback, and get blocks, wrapping any failure in ExecutionException.
     */
    private static <T> T send(String token, Class<T> type, HttpUriRequest request) throws Exception {
        RequestContext context = new RequestContext();
        context.setAuthTokenRegistry(() -> new AuthToken(token));
        request.setHeaders(util.customHeaders(context, ContentType.DEFAULT_BINARY).toArray(new Header[0]));
        return client.execute(HttpAsyncMethods.create(request), new AsyncHttpResponseConsumer<>(type), null).get();
    }

    @Test
    public void parsesTheMatchingIngestionResponse() throws Exception {
        assertEquals(2, send("abc", EntityIngestionResponse.class, util.getHttpPost(base.resolve("entities"), entities)).getAccepted());
        MeasurementIngestionRequest measurements = MeasurementIngestionRequest.newBuilder().addMeasurements(1).build();
        assertEquals(1, send("abc", MeasurementIngestionResponse.class, util.getHttpPut(base.resolve("measurements"), measurements)).getAccepted());
    }

    @Test
    public void errorStatusBecomesRestException() throws Exception {
        // An empty token leaves the Authorization header out, so the server answers 401 with its
        // plain-text body. The consumer turns that into a RestException whose message is the body,
        // and the future hands it on as the cause.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> send("", EntityIngestionResponse.class, util.getHttpPost(base.resolve("entities"), entities)));
        assertEquals(401, ((RestException) e.getCause()).getStatusCode());
        assertEquals("Missing bearer token", e.getCause().getMessage());
        // Driven by hand with a 404 that has no entity and no reason phrase, the consumer falls
        // back to the status's standard reason text as the message.
        AsyncHttpResponseConsumer<EntityIngestionResponse> consumer = new AsyncHttpResponseConsumer<>(EntityIngestionResponse.class);
        consumer.responseReceived(new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, null));
        consumer.responseCompleted(new BasicHttpContext());
        RestException noBody = (RestException) consumer.getException();
        assertEquals(404, noBody.getStatusCode());
        assertEquals("Not Found", noBody.getMessage());
    }
}
