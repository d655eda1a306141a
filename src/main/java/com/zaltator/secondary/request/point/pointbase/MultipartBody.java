/*
 * Wraps okhttp3's own multipart body so callers build a form upload through this package's type,
 * while contentType, contentLength and writeTo all pass straight to the wrapped body. The Builder
 * owns a fresh okhttp3 builder and forwards setType and each addFormDataPart call to it, returning
 * itself for chaining. build() turns the collected parts into the okhttp3 body and wraps it. FORM
 * re-exports okhttp's multipart/form-data type for setType.
 */
package com.zaltator.secondary.request.point.pointbase;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A multipart body for the file upload form; okhttp's MultipartBody does the encoding.
 */
public final class MultipartBody extends RequestBody {
    public static final MediaType FORM = okhttp3.MultipartBody.FORM;

    private final okhttp3.MultipartBody body;

    /**
     * Private, so an instance only comes from Builder.build and always wraps a built okhttp3 body.
     */
    private MultipartBody(okhttp3.MultipartBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    public static final class Builder {
        private final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public Builder setType(MediaType type) {
            builder.setType(type);
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            builder.addFormDataPart(name, filename, body);
            return this;
        }

        public MultipartBody build() {
            // okhttp's builder throws IllegalStateException here when no part was added.
            return new MultipartBody(builder.build());
        }
    }
}
