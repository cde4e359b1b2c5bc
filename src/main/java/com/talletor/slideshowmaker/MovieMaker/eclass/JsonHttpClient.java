package com.talletor.slideshowmaker.MovieMaker.eclass;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/** Asks a URL for a JSON object. */
public class JsonHttpClient {

    /**
     * The response to url, with params as its query (GET) or its form body (POST), parsed; an
     * empty object when the request fails.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            boolean get = method.equals("GET");
            HttpURLConnection connection = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url).openConnection();
            connection.setRequestMethod(method);
            if (!get) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
            }
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
