/*
 * Consumes an asynchronous HTTP response and turns it into a typed result. The response head is
 * stored first. A heap buffer sized from the entity's Content-Length then collects the body, and
 * on completion a status of 400 or more becomes a RestException. Otherwise the body is parsed as
 * one of two protobuf response types, chosen by the class given to the constructor. The callbacks
 * must run in order (head, entity, content, result), because each step uses state that the one
 * before it set.
 */
package com.fenvetra.edge.services.common.rest.client;

import com.appdynamics.edge.platform.proto.v1.EntityIngestionResponse;
import com.appdynamics.edge.platform.proto.v1.MeasurementIngestionResponse;
import com.fenvetra.edge.services.common.rest.client.exception.RestException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.ContentTooLongException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.nio.ContentDecoder;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.entity.ContentBufferEntity;
import org.apache.http.nio.protocol.AbstractAsyncResponseConsumer;
import org.apache.http.nio.util.HeapByteBufferAllocator;
import org.apache.http.nio.util.SimpleInputBuffer;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpResponseConsumer<T> extends AbstractAsyncResponseConsumer<T> {

    /**
     * Buffer size used when the entity reports a negative, unknown content length.
     */
    private static final int CONTENT_LENGTH = 4096;

    /**
     * Compared by exact class in consumeResponse to pick the protobuf parser.
     */
    private final Class<T> typeClass;

    private SimpleInputBuffer inputBuffer;

    private HttpResponse response;


    public AsyncHttpResponseConsumer(Class<T> typeClass) {
        this.typeClass = typeClass;
    }

    protected void onResponseReceived(HttpResponse response) {
        this.response = response;
    }

    protected void onContentReceived(ContentDecoder decoder, IOControl ioctrl) throws IOException {
        // The buffer exists only after onEntityEnclosed, so content that arrives before the entity
        // is announced has nowhere to go.
        if (inputBuffer == null) {
            throw new NullPointerException("Content buffer");
        }
        inputBuffer.consumeContent(decoder);
    }

    protected void onEntityEnclosed(HttpEntity entity, ContentType contentType) throws IOException {
        long len = entity.getContentLength();
        // The length is cast to int for the buffer size, so anything past Integer.MAX_VALUE cannot
        // be represented.
        if (len > Integer.MAX_VALUE) {
            throw new ContentTooLongException("Entity content is too long:" + len);
        }
        // A length of -1, as with a chunked body, gets a 4096-byte buffer.
        if (len < 0) {
            len = CONTENT_LENGTH;
        }
        inputBuffer = new SimpleInputBuffer((int)len, new HeapByteBufferAllocator());
        // Swapping in a buffer-backed entity makes getEntity in consumeResponse read the bytes
        // collected here.
        response.setEntity(new ContentBufferEntity(entity, inputBuffer));
    }

    protected T buildResult(HttpContext context) throws IOException {
        return consumeResponse();
    }

    /**
     * Drops both references so a finished consumer holds no response data.
     */
    protected void releaseResources() {
        this.response = null;
        this.inputBuffer = null;
    }

    private T consumeResponse() throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // Covers both 4xx and 5xx codes.
        boolean isErrorCode = statusCode >= HttpStatus.SC_BAD_REQUEST;
        boolean isResponseContentNotAvailable = response.getEntity() == null;

        // A 404 with no body throws RestException("Not Found", 404), while a 204 with no body
        // returns null.
        if (isResponseContentNotAvailable) {
            if (isErrorCode) {
                throw new RestException(EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.ENGLISH), statusCode);
            }
            else {
                return null;
            }
        }
        HttpEntity httpEntity = response.getEntity();
        InputStream content = httpEntity.getContent();
        // An error body is read whole as text and used as the exception message.
        if (isErrorCode) {
            throw new RestException(IOUtils.toString(content), statusCode);
        }
        else {
            // Any other typeClass, or a subclass, yields null even for a successful response.
            if (EntityIngestionResponse.class.equals(typeClass))
                return (T) EntityIngestionResponse.parseFrom(content);
            if (MeasurementIngestionResponse.class.equals(typeClass))
                return (T) MeasurementIngestionResponse.parseFrom(content);
            return null;
        }
    }

}
