/*
 * Builds outgoing HTTP requests for protobuf endpoints and holds no state. customHeaders assembles
 * Accept and Content-Type headers, plus optional bearer-token and tenant headers taken from a
 * RequestContext. getHttpPost and getHttpPut create requests whose body is the serialized form of
 * either of two ingestion request types. The header list is returned rather than attached, so
 * callers must add it to the request themselves.
 */
package com.fenvetra.edge.services.common.rest.client;

import com.appdynamics.edge.platform.proto.v1.EntityIngestionRequest;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionRequest;
import com.fenvetra.edge.services.common.rest.auth.RequestContext;
import com.fenvetra.edge.services.common.rest.auth.RequestPrincipal;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHeader;

@Singleton
public class ClientRequestUtil {

	public static final String AUTHORIZATION_HEADER_NAME = "Authorization";

	public static final String BEARER_AUTH_SCHEME_WITH_SPACE = "Bearer ";

	private static final String CONTENT_TYPE_PROTOBUF = "application/x-protobuf";

	/**
	 * Carries the principal's account id as a decimal string.
	 */
	public static final String ACCOUNT_ID_HEADER_NAME = "X-FMM-Tenant-Id";

	/**
	 * Accept is always protobuf whatever contentType says, and contentType must be non-null since
	 * its MIME type is read unconditionally.
	 */
	public List<Header> customHeaders(RequestContext requestContext, ContentType contentType) {
		List<Header> customHeaders = new ArrayList<>();
		customHeaders.add(new BasicHeader(HttpHeaders.ACCEPT, CONTENT_TYPE_PROTOBUF));
		customHeaders.add(new BasicHeader(HttpHeaders.CONTENT_TYPE, contentType.getMimeType()));
		if (requestContext != null) {
			String token = requestContext.getToken();
			// A null or empty token adds no Authorization header; a token "abc" becomes "Bearer
			// abc".
			if (token != null && !token.isEmpty()) {
				customHeaders.add(new BasicHeader(AUTHORIZATION_HEADER_NAME, BEARER_AUTH_SCHEME_WITH_SPACE + token));
			}
			RequestPrincipal requestPrincipal = requestContext.getPrincipal();
			// An account id of -1 counts as absent, while an id of 42 sends the header value "42".
			if (requestPrincipal != null && requestPrincipal.getAccountId() != null
					  && requestPrincipal.getAccountId() != -1) {
				customHeaders.add(
						new BasicHeader(ACCOUNT_ID_HEADER_NAME, String.valueOf(requestPrincipal.getAccountId())));
			}
		}
		return customHeaders;
	}

	/**
	 * Only exact EntityIngestionRequest or MeasurementIngestionRequest instances are serialized;
	 * any other payload yields a POST without a body.
	 */
	public HttpPost getHttpPost(URI uri, Object postEntity) {
		HttpPost httpPost = new HttpPost(uri);
		if (postEntity != null) {
			byte[] bytes = null;
			if (postEntity.getClass().equals(EntityIngestionRequest.class)) {
				bytes = ((EntityIngestionRequest) postEntity).toByteArray();
			}
			else if (postEntity.getClass().equals(MeasurementIngestionRequest.class)) {
				bytes = ((MeasurementIngestionRequest) postEntity).toByteArray();
			}
			// A message left entirely at default values serializes to zero bytes, so no entity is
			// set for it.
			if (bytes != null && bytes.length > 0) {
				httpPost.setEntity(new ByteArrayEntity(bytes, ContentType.create(CONTENT_TYPE_PROTOBUF)));
			}

		}
		return httpPost;
	}

	/**
	 * Follows the same body rules as getHttpPost, using PUT instead.
	 */
	public HttpPut getHttpPut(URI uri, Object postEntity) {
		HttpPut httpPut = new HttpPut(uri);
		if (postEntity != null) {
			byte[] bytes = null;
			if (postEntity.getClass().equals(EntityIngestionRequest.class)) {
				bytes = ((EntityIngestionRequest) postEntity).toByteArray();
			}
			else if (postEntity.getClass().equals(MeasurementIngestionRequest.class)) {
				bytes = ((MeasurementIngestionRequest) postEntity).toByteArray();
			}
			if (bytes != null && bytes.length > 0) {
				httpPut.setEntity(new ByteArrayEntity(bytes, ContentType.create(CONTENT_TYPE_PROTOBUF)));
			}

		}
		return httpPut;
	}
}
