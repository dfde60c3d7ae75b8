/*
 * OkHttp interceptor that, depending on its Level, writes requests and responses to LogHelper.net
 * as boxed blocks drawn with box-drawing characters. With NONE it only forwards the call.
 * Otherwise it logs the request, times chain.proceed, and logs the response. If proceed throws, it
 * logs a failure block containing the request again and rethrows. The level and the set of
 * redacted header names are volatile fields, and the set is replaced whole rather than edited, so
 * each read sees one complete set. The log priority is static and shared by every instance.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public final class HttpLoggingInterceptor implements Interceptor
{
    private static final String TAG = "RiverSDKOkHttp";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Passed as the priority on every LogHelper.net call; being static, changing it affects all
     * instances at once.
     */
    private static int logLevel = Log.VERBOSE;
    /**
     * Header names whose values are printed as two block characters; after redactHeader it is a
     * case-insensitive set.
     */
    private volatile Set<String> redactedHeaders;
    private volatile HttpLoggingInterceptor.Level level;

    /**
     * True for any Content-Encoding other than identity or gzip, e.g. "br". Gzip is left out
     * because logResponse decompresses it itself; a missing header gives false.
     */
    private static boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
    }

    private void log(String message) {
        LogHelper.net(logLevel, TAG, message);
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int mLogLevel) {
        HttpLoggingInterceptor.logLevel = mLogLevel;
    }

    public HttpLoggingInterceptor() {
        this.redactedHeaders = Collections.emptySet();
        this.level = Level.NONE;
    }

    public void redactHeader(String name) {
        // Builds a fresh case-insensitive set and swaps it in, so readers never see a half-updated
        // set, and "authorization" also matches "Authorization".
        Set<String> newRedactedHeaders = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        newRedactedHeaders.addAll(this.redactedHeaders);
        newRedactedHeaders.add(name);
        this.redactedHeaders = newRedactedHeaders;
    }

    /**
     * Null is rejected; the method returns this so calls can be chained.
     */
    public HttpLoggingInterceptor setLevel(Level level) {
        if(level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        } else {
            this.level = level;
            return this;
        }
    }

    public Level getLevel() {
        return this.level;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The NONE decision uses this snapshot; logRequest and logResponse read the field again.
        HttpLoggingInterceptor.Level level = this.level;
        Request request = chain.request();
        Response response;
        if(level == HttpLoggingInterceptor.Level.NONE) {
            response = chain.proceed(request);
        } else {
            this.logStart("Request");
            this.logRequest(request, chain.connection());

            this.logEnd("Request");
            // 发起请求到获取到响应中间执行的时间
            long startNs = System.nanoTime();

            try {
                response = chain.proceed(request);
                // Measures only the network call, not the time spent logging the request
                // beforehand.
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                // The original response is returned in every path, so logging does not change what
                // the caller receives.
                response = this.logResponse(response, tookMs);
            } catch (Exception e) {
                this.logFailure(request, chain.connection(), e);
                // Rethrowing after logging keeps the original exception for the caller.
                throw e;
            }
        }

        return response;
    }

    private void logFailure(Request request, Connection connection, Exception exception) {
        this.logStart("HTTP FAILED");
        this.log("\u2551 HTTP FAILED: " + exception);
        this.log("\u2551 ");

        try {
            this.logRequest(request, connection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.logEnd("HTTP FAILED");
    }

    private void logEnd(String title) {
        this.log(String.format("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s END\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", title));
        this.log("   ");
    }

    private void logRequest(Request request, Connection connection) throws IOException {
        // BODY implies HEADERS; at BASIC only the start line is logged, with the body length
        // appended (-1 when unknown).
        boolean logBody = this.level == Level.BODY;
        boolean logHeaders = logBody || this.level == Level.HEADERS;
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        String requestStartMessage = "\u2551 Method:" + request.method() + "\tProtocol:" + (connection != null ? " " + connection.protocol() : "") + "\tURL:" + request.url() + "\t";
        if(!logHeaders && hasRequestBody) {
            requestStartMessage = requestStartMessage + " (" + requestBody.contentLength() + "-byte body)";
        }

        this.log(requestStartMessage);
        if(logHeaders) {
            if(hasRequestBody) {
                if(requestBody.contentType() != null) {
                    this.log("\u2551 Content-Type: " + requestBody.contentType());
                }

                if(requestBody.contentLength() != -1L) {
                    this.log("\u2551 Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            int i = 0;

            for(int count = headers.size(); i < count; ++i) {
                String name = headers.name(i);
                // Content-Type and Content-Length were already printed from the body above, so
                // they are skipped here to avoid duplicates.
                if(!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    this.logHeader(headers, i);
                }
            }

            if(!logBody || !hasRequestBody) {
                this.log("\u2551 END " + request.method());
            } else if(hasEncodedBody(request.headers())) {
                this.log("\u2551 END " + request.method() + " (encoded body omitted)");
            } else {
                Buffer buffer = new Buffer();

                // Serializes the body into an in-memory Buffer so its text can be inspected
                // without touching the request.
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                boolean isStreamMediaType = isStreamingType(contentType);
                if(contentType != null) {
                    // Uses the charset parameter from the media type when present, otherwise
                    // UTF-8.
                    charset = contentType.charset(UTF8);
                }

                this.log("\u2551 ");
                // Only bodies that look textual and are not streaming or multipart types are
                // printed; the password value is blanked first.
                if(isPlainText(buffer) && !isStreamMediaType) {
                    String text = buffer.readString(charset);
                    try {
                        text = hideLoginPassword(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.log("\u2551 RequestBody:" + text);
                    this.log("\u2551 END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    this.log("\u2551 END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

    }

    /**
     * Blanks each loginPwd value, which ends at the next '&' or at the end of the text, so
     * "a=1&loginPwd=secret&b=2" becomes "a=1&loginPwd=&b=2".
     */
    private String hideLoginPassword(String text) {
        Pattern p = Pattern.compile("loginPwd=([^&]*)"); //编译正则表达式
        Matcher m = p.matcher(text); //创建一个Matcher，为匹配发送文本
        //group(0)：表示匹配到的完整字符串，group(1)：表示匹配到的分组内字符串，这里是匹配到的子项
        while (m.find()){
            String groupString = m.group(1);
            // Empty values are skipped; replace removes every occurrence of that exact name=value
            // pair, not just the matched one.
            if (!TextUtils.isEmpty(groupString)) {
                text = text.replace("loginPwd=" + groupString, "loginPwd=");
            }
        }
        return text;
    }

    private Response logResponse(Response response, long tookMs) throws IOException
    {
        ResponseBody responseBody;
        // The rebuilt response shares the same body, so the body source below is the caller's body
        // too.
        Response copiedResponse = response.newBuilder().build();
        boolean logBody = this.level == Level.BODY;
        boolean logHeaders = logBody || this.level == Level.HEADERS;
        responseBody = copiedResponse.body();
        long contentLength = responseBody.contentLength();
        // A length of -1 means unknown, e.g. for chunked responses, and is shown as
        // "unknown-length".
        String bodySize = contentLength != -1L ? contentLength + "-byte" : "unknown-length";
        this.logStart("Response");

        this.log("\u2551 ResponseCode:" + copiedResponse.code() + "\tResponseMsg:" + (copiedResponse.message().isEmpty() ? "" : " " + copiedResponse.message()) + "\tURL:" + copiedResponse.request().url() + "\ttookMs (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        if(logHeaders) {
            Headers headers = copiedResponse.headers();
            int i = 0;

            for(int count = headers.size(); i < count; ++i) {
                this.logHeader(headers, i);
            }

            this.log("\u2551 ");
            // HttpHeaders.hasBody is false for responses that carry no body, such as a HEAD reply,
            // so only the end marker is logged.
            if(logBody && HttpHeaders.hasBody(copiedResponse)) {
                if(hasEncodedBody(copiedResponse.headers())) {
                    this.log("\u2551 END HTTP (encoded body omitted)");
                    this.logEnd("Response" );
                } else {
                    BufferedSource source = responseBody.source();
                    // Buffers the entire body without consuming it; the text is then read only
                    // from clones, leaving the bytes for the caller.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    Long gzippedLength = null;
                    if("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        // Records the compressed size, then inflates a clone so the buffered
                        // compressed bytes stay unread for the caller.
                        gzippedLength = buffer.size();
                        GzipSource gzipSource = null;

                        try {
                            gzipSource = new GzipSource(buffer.clone());
                            buffer = new Buffer();
                            buffer.writeAll(gzipSource);
                        } finally {
                            if(gzipSource != null) {
                                gzipSource.close();
                            }

                        }
                    }

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    boolean isStreamMediaType = isStreamingType(contentType);
                    if(contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    // Binary or streaming content is never printed; only its (decompressed)
                    // buffered size is reported.
                    if(!isPlainText(buffer) || isStreamMediaType) {
                        this.log("\u2551 ");
                        this.log("\u2551 END HTTP (binary " + buffer.size() + "-byte body omitted)");
                        this.logEnd("Response" );
                        return response;
                    }

                    // A declared length of 0 skips printing; an unknown length (-1) still prints
                    // the body.
                    if(contentLength != 0L) {
                        this.log("");
                        this.log("\u2551 ResponeBody:" + buffer.clone().readString(charset));
                    }

                    if(gzippedLength != null) {
                        this.log("\u2551 END HTTP (" + buffer.size() + "-byte, " + gzippedLength + "-gzipped-byte body)");
                        this.logEnd("Response" );
                    } else {
                        this.log("\u2551 END HTTP (" + buffer.size() + "-byte body)");
                        this.logEnd("Response" );
                    }
                }
            } else {
                this.log("\u2551 END HTTP");
                this.logEnd("Response" );
            }
        }

        return response;
    }

    private void logStart(String title) {
        this.log(String.format("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s STAR\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", title));
    }

    private void logHeader(Headers headers, int i) {
        String value = this.redactedHeaders.contains(headers.name(i)) ? "\u2588\u2588" : headers.value(i);
        this.log("\u2551 " + headers.name(i) + ": " + value);
    }

    /**
     * Examines at most the first 64 bytes and 16 code points; any control character other than
     * whitespace marks the data as binary. Tab or newline passes, a 0x00 byte fails, and an empty
     * buffer counts as text. EOFException arises when the 64-byte cut splits a multi-byte UTF-8
     * character.
     */
    static boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for(int i = 0; i < 16; ++i) {
                if(prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                if(Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Substring match on the full media type, so "application/octet-stream" or
     * "multipart/form-data; boundary=x" returns true; null returns false.
     */
    static boolean isStreamingType(MediaType mediaType) {
        if(mediaType == null)
            return false;

        String typeStr = mediaType.toString();
        return typeStr.contains("stream") || typeStr.contains("multipart/form-data");
    }

    /**
     * NONE logs nothing; BASIC logs start lines; HEADERS adds headers; BODY also adds text bodies.
     */
    public static enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY;

        private Level() {
        }
    }
}
