package com.appdynamics.edge.platform.ingestion;

import com.appdynamics.edge.platform.proto.v1.EntityIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.EntityIngestionResponse;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the edge platform's ingestion service: it answers how many entities or measurements
 * a request with a bearer token holds.
 */
public class IngestionServer {

  private final HttpServer server;

  public IngestionServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/entities", exchange -> handle(exchange, true));
    server.createContext("/measurements", exchange -> handle(exchange, false));
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange, boolean entities) throws IOException {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || !authorization.matches("Bearer \\S+")) {
      send(exchange, 401, "text/plain", "Missing bearer token".getBytes());
    } else {
      InputStream body = exchange.getRequestBody();
      byte[] response = entities
          ? EntityIngestionResponse.newBuilder()
              .setAccepted(EntityIngestionRequest.parseFrom(body).getEntitiesCount()).build().toByteArray()
          : MeasurementIngestionResponse.newBuilder()
              .setAccepted(MeasurementIngestionRequest.parseFrom(body).getMeasurementsCount()).build().toByteArray();
      send(exchange, 200, "application/x-protobuf", response);
    }
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, 0);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
