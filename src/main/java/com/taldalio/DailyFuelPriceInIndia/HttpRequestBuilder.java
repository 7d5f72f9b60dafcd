package com.taldalio.DailyFuelPriceInIndia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET request: params go into the query string, headers into the request headers.
 */
public class HttpRequestBuilder {

    private final String url;
    private final StringBuilder query = new StringBuilder();
    private final Map<String, String> headers = new LinkedHashMap<>();

    private HttpRequestBuilder(String url) {
        this.url = url;
    }

    public static HttpRequestBuilder create(String url) {
        return new HttpRequestBuilder(url);
    }

    public HttpRequestBuilder addParam(String name, String value) {
        try {
            // The first param opens the query with "?" and later ones join with "&", so the url
            // must carry no query of its own. Names and values are form-encoded: a space becomes
            // "+".
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public HttpRequestBuilder addHeader(String name, String value) {
        // A repeated name replaces the earlier value but keeps the position where it was first
        // added.
        headers.put(name, value);
        return this;
    }

    /** Every request runs on a thread of its own, so all priorities are served alike. */
    public HttpRequestBuilder setPriority(Priority priority) {
        return this;
    }

    public HttpRequest build() {
        // The header map goes in as it is, so headers added after build still reach the built
        // request.
        return new HttpRequest(url + query, headers);
    }
}
