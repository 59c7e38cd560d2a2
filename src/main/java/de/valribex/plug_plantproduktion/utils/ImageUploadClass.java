/*
 * Posts a set of string parameters as a URL-encoded form to the imageUpload path on port 20723 of
 * the host named by the "hostname" preference, and returns the reply body as one string.
 * ImageHttpRequest opens the connection, writes the body built by encodeParams, then reads the
 * status and the body. The connection, the streams and the encoding buffer live in instance
 * fields, so each call overwrites the previous call's state.
 */
package de.valribex.plug_plantproduktion.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadClass {

    HttpURLConnection httpURLConnection ;

    URL url;

    OutputStream outputStream;

    BufferedWriter bufferedWriter ;

    int responseCode ;

    BufferedReader bufferedReader ;

    StringBuilder stringBuilder;

    boolean firstParam = true;

    /**
     * Returns the reply lines joined without separators on HTTP 200, a fixed error text on HTTP
     * 500, an empty string on any other status (the builder from the start is never filled), and
     * null if any step throws.
     */
    public String ImageHttpRequest(Context ctx, HashMap<String, String> params){
        StringBuilder responseoutput = new StringBuilder();
        String link = "http://" + PreferenceManager.getDefaultSharedPreferences(ctx).getString("hostname", "") + ":20723/imageUpload";
        try {
            url = new URL(link);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            // A read waits up to 60 s and connecting gives up after 20 s; exceeding either throws,
            // so the method returns null.
            httpURLConnection.setReadTimeout(60000);

            httpURLConnection.setConnectTimeout(20000);

            httpURLConnection.setRequestMethod("POST");

            httpURLConnection.setDoInput(true);

            httpURLConnection.setDoOutput(true);

            outputStream = httpURLConnection.getOutputStream();

            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF-8"));

            bufferedWriter.write(encodeParams(params));

            bufferedWriter.flush();

            // The body must be complete before getResponseCode, because that call sends the
            // request and blocks until the status arrives.
            bufferedWriter.close();

            outputStream.close();

            responseCode = httpURLConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

                responseoutput = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    responseoutput.append(line);
                }

                bufferedReader.close();
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                responseoutput = new StringBuilder();
                responseoutput.append("{'Error': true, 'Message': 'Internal Error'}");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // no upload took place: the caller gets no answer
            return null;
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return responseoutput.toString();
    }

    /**
     * Joins the entries as key=value pairs separated by "&", each key and value URL-encoded as
     * UTF-8; {a:"x y"} becomes "a=x+y", and two entries give "a=1&b=2" in the map's iteration
     * order.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        stringBuilder = new StringBuilder();
        // The flag is a field, so it must be reset here; otherwise a second call would begin its
        // body with "&".
        firstParam = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (firstParam)
                firstParam = false;
            else
                stringBuilder.append("&");
            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();
    }
}
