/*
 * Starts a local IngestionServer on a free port and builds one set of headers from a context with
 * account 42 and a fixed token. It uses them for a POST of two entities to /entities and a PUT of
 * three measurements to /measurements. Each call goes through the async client with an
 * AsyncHttpResponseConsumer for the matching response type and blocks on get before printing.
 * Try-with-resources closes the client first, and the finally block then stops the server even if
 * a request failed.
 */
package com.fenvetra.edge.services.common.rest.example;

import com.appdynamics.edge.platform.ingestion.IngestionServer;
import com.appdynamics.edge.platform.proto.v1.EntityIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.EntityIngestionResponse;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionResponse;
import com.fenvetra.datapipeline.auth.token.AuthToken;
import com.fenvetra.edge.services.common.rest.auth.RequestContext;
import com.fenvetra.edge.services.common.rest.auth.RequestPrincipal;
import com.fenvetra.edge.services.common.rest.client.AsyncHttpResponseConsumer;
import com.fenvetra.edge.services.common.rest.client.ClientRequestUtil;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.nio.client.methods.HttpAsyncMethods;

/**
 * Sends ingestion requests to the stand-in ingestion server and prints the parsed responses.
 */
public class IngestionExample {

  public static void main(String[] args) throws Exception {
    IngestionServer server = new IngestionServer(0);
    server.start();
    RequestContext context = new RequestContext();
    context.setPrincipal(new RequestPrincipal(42L, "example"));
    context.setAuthTokenRegistry(() -> new AuthToken("example-token"));
    ClientRequestUtil util = new ClientRequestUtil();
    // The same header array is set on both requests; its Content-Type matches the protobuf bodies
    // that getHttpPost and getHttpPut attach.
    Header[] headers = util.customHeaders(context, ContentType.create("application/x-protobuf")).toArray(new Header[0]);
    URI base = URI.create("http://127.0.0.1:" + server.getPort() + "/");
    try (CloseableHttpAsyncClient client = HttpAsyncClients.createDefault()) {
      client.start();
      // A Message is passed here, so the request gets a protobuf body; the server replies with the
      // count of entities, 2.
      var post = util.getHttpPost(base.resolve("entities"),
          EntityIngestionRequest.newBuilder().addEntities("host-1").addEntities("host-2").build());
      post.setHeaders(headers);
      System.out.print("Entity response: " + client.execute(HttpAsyncMethods.create(post),
          new AsyncHttpResponseConsumer<>(EntityIngestionResponse.class), null).get());
      var put = util.getHttpPut(base.resolve("measurements"),
          MeasurementIngestionRequest.newBuilder().addMeasurements(0.5).addMeasurements(1.5).addMeasurements(2.5).build());
      put.setHeaders(headers);
      System.out.print("Measurement response: " + client.execute(HttpAsyncMethods.create(put),
          new AsyncHttpResponseConsumer<>(MeasurementIngestionResponse.class), null).get());
    } finally {
      server.stop();
    }
  }
}
