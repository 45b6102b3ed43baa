/*
 * Blocking HTTP helpers over HttpURLConnection for callers in the same package. open builds every
 * connection, moves it to the override origin when one is set, and applies the timeouts.
 * callAPIPost sends a JSON body and parses the reply, and callAPIResponse only reads the status.
 * Every failure is printed and turned into null or -1, and the connection is always disconnected
 * in finally. These calls block, so they must run off the main thread.
 */
package com.Telnorex.manager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the web APIs. When the system property telnorex.server is set (e.g. http://127.0.0.1:8089),
 * each request keeps its path and query and goes to that origin instead.
 */
public class ApiManager {

    private static HttpURLConnection open(String url) throws Exception {
        String server = System.getProperty("telnorex.server");
        URL u = new URL(url);
        if (server != null && !server.isEmpty())
            u = new URL(server + u.getFile());
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        // Connect may take up to 10 s and each read up to 15 s; a timeout throws and ends as null
        // or -1 in the callers.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(15 * 1000);
        return connection;
    }

    /**
     * POSTs the JSON body and returns the JSON reply, or null when no answer came or it was not
     * JSON.
     */
    static JSONObject callAPIPost(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
            // getInputStream throws for a status of 400 or above, so an error reply becomes null
            // even when its body is JSON.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, which JSON tolerates between tokens.
            while ((line = reader.readLine()) != null)
                sb.append(line);
            reader.close();
            // A JSON array, an empty body or any non-JSON text throws JSONException here, which
            // the catch turns into null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Same call for the RATP next stops API.
     */
    static JSONObject callAPIPostBis(String url, String body) {
        return callAPIPost(url, body);
    }

    /**
     * The HTTP status of a GET on url, or -1 when no answer came.
     */
    static int callAPIResponse(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // With no method set the request is a GET; getResponseCode sends it and waits for the
            // status line.
            return connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
