/*
 * Checks ClientRequestUtil's header list and request bodies. customHeaders is expected to put
 * Accept for protobuf and the given Content-Type first. It adds Authorization and the tenant
 * header only when the context supplies a token and a usable account id. getHttpPost and
 * getHttpPut are expected to wrap a protobuf Message's bytes as a protobuf entity and to leave any
 * other object without a body.
 */
package com.fenvetra.edge.services.common.rest.client;

import static org.junit.Assert.*;

import com.appdynamics.edge.platform.proto.v1.EntityIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionRequest;
import com.fenvetra.datapipeline.auth.token.AuthToken;
import com.fenvetra.edge.services.common.rest.auth.RequestContext;
import com.fenvetra.edge.services.common.rest.auth.RequestPrincipal;
import com.google.protobuf.Message;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class ClientRequestUtilTest {

	private final ClientRequestUtil util = new ClientRequestUtil();

	/**
	 * Builds a context with both principal and token, then compares the header list by its string
	 * form, so header order matters.
	 */
	private String headers(long accountId, String token) {
		RequestContext context = new RequestContext();
		context.setPrincipal(new RequestPrincipal(accountId, "user"));
		context.setAuthTokenRegistry(() -> new AuthToken(token));
		return util.customHeaders(context, ContentType.APPLICATION_JSON).toString();
	}

	@Test
	public void customHeadersCarryTokenAndTenant() {
		assertEquals("[Accept: application/x-protobuf, Content-Type: application/json, "
				+ "Authorization: Bearer abc, X-FMM-Tenant-Id: 42]", headers(42, "abc"));
	}

	@Test
	public void customHeadersLeaveOutWhatTheContextLacks() {
		String plain = "[Accept: application/x-protobuf, Content-Type: application/json]";
		assertEquals(plain, util.customHeaders(null, ContentType.APPLICATION_JSON).toString());
		// An account id of -1 and an empty token drop the tenant and Authorization headers, just
		// as a null context does.
		assertEquals(plain, headers(-1, ""));
	}

	@Test
	public void postAndPutCarryTheMessageBytes() throws IOException {
		URI uri = URI.create("http://localhost/ingest");
		for (Message message : List.of(EntityIngestionRequest.newBuilder().addEntities("host-1").build(),
				MeasurementIngestionRequest.newBuilder().addMeasurements(1.5).build())) {
			assertBody(message, util.getHttpPost(uri, message).getEntity());
			assertBody(message, util.getHttpPut(uri, message).getEntity());
		}
		// A plain String is not a protobuf Message, so no entity is attached.
		assertNull(util.getHttpPost(uri, "other").getEntity());
		assertNull(util.getHttpPut(uri, "other").getEntity());
	}

	private static void assertBody(Message message, HttpEntity entity) throws IOException {
		assertEquals("Content-Type: application/x-protobuf", entity.getContentType().toString());
		assertArrayEquals(message.toByteArray(), EntityUtils.toByteArray(entity));
	}
}
