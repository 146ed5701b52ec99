// A stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp),
// because that artifact is not served here. It reads http(s) media through the app's OkHttpClient,
// honouring the requested byte range. Only the members the app calls.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Creates a data source per call that fetches through the given call factory: open sends the
 * spec's headers, the user agent and a Range header, skips ahead itself when a 200 answer ignores
 * the range, and read counts down the bytes left.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;
    @Nullable private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource(callFactory, userAgent);
    }

    private static final class OkHttpDataSource extends BaseDataSource {

        private final Call.Factory callFactory;
        @Nullable private final String userAgent;
        @Nullable private Uri uri;
        @Nullable private Response response;
        @Nullable private InputStream stream;
        private long bytesRemaining;
        private boolean opened;

        OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent) {
            super(/* isNetwork= */ true);
            this.callFactory = callFactory;
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                builder.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            // Always a GET without a body here: dataSpec.httpMethod and httpBody are ignored,
            // while ExoPlayer's OkHttpDataSource sends them.
            response = callFactory.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                int code = response.code();
                closeResponse();
                // A plain IOException here, where ExoPlayer's OkHttpDataSource throws
                // HttpDataSource.InvalidResponseCodeException carrying the response code and
                // headers.
                throw new IOException("HTTP " + code + " for " + dataSpec.uri);
            }
            stream = body.byteStream();
            // A 200 answer to a range request carries the whole resource: skip to the position.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            byte[] skipBuffer = new byte[4096];
            for (long left = skip; left > 0; ) {
                int read = stream.read(skipBuffer, 0, (int) Math.min(skipBuffer.length, left));
                if (read == -1) {
                    closeResponse();
                    throw new IOException("Position " + dataSpec.position + " is past the end of " + dataSpec.uri);
                }
                left -= read;
            }
            long contentLength = body.contentLength();
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else {
                bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            }
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesRemaining == 0 || stream == null) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
            int read = stream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void close() {
            if (opened) {
                opened = false;
                transferEnded();
            }
            closeResponse();
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
            }
            stream = null;
        }
    }
}
