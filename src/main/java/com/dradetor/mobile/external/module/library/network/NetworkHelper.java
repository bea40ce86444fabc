/*
 * Sends HTTP requests through HttpURLConnection and returns what came back, mostly packed into
 * TaskReturn objects built from a TaskParams request. Each public method passes the address
 * through ServerSetting.apply before parsing it. It then sets the method, content type, timeouts
 * and the caller's headers, writes any body and reads the status code. Only a 200 response is read
 * as text through getStringFromInputStream; the redirect variants store the Location header
 * instead. The GET and SOAP paths also collect Set-Cookie values with getSessionString and
 * getSessionMap. Failures print a stack trace and give null on the POST paths, a preset TaskReturn
 * on the GET paths, or a thrown IOException from postFHC.
 */
package com.dradetor.mobile.external.module.library.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.dradetor.mobile.library.network.ServerSetting;

/**
 * Every method is static, so each call opens, uses and disconnects its own connection.
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    /**
     * send a POST request to the given URL
     */
    private static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            // A malformed address is rethrown as an unchecked IllegalArgumentException carrying
            // the endpoint as passed in, before ServerSetting.apply changed it, so only I/O
            // failures surface as IOException.
            url = new URL(ServerSetting.apply(endpoint));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Keys and values are appended as given and joined with '&' only when hasNext shows
        // another entry follows, so {a=1, b=2} yields a=1&b=2 in the map's iteration order, and an
        // empty map yields an empty body.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        // The byte count is needed now because fixed-length streaming mode must be set before the
        // output stream is opened.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Sends a Content-Length of exactly bytes.length and streams the body without
            // buffering it; writing a different number of bytes makes the connection throw.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException; the
            // finally block still disconnects.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Sends the task's params as a URL-encoded form body and returns a TaskReturn with the task's
     * tag and the response code. The message is the decoded body on 200 and empty otherwise. Any
     * exception, such as a bad URL, a timeout or an unknown charset name, is printed and the
     * method returns null.
     */
    public static TaskReturn post(TaskParams task) {

        InputStream is = null;

        TaskReturn taskReturn = new TaskReturn();
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(ServerSetting.apply(task.getUrlString()));
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Timeouts are in milliseconds: 5 s to wait for data, 10 s to connect.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);

            // Caller headers are applied after the default Content-Type, so a Content-Type entry
            // in the header map replaces it. A null header map throws inside the try and makes the
            // method return null.
            for (String stringKey : task.getHeader().keySet()) {
                conn.setRequestProperty(stringKey, task.getHeader().get(stringKey));
            }
            StringBuilder sb = new StringBuilder();

            // count numbers the pairs written so far, so '&' goes only between pairs: with three
            // params, count becomes 1, 2, 3 and '&' follows the first two.
            int count = 0;
            if (task.getParams() != null) {
                for (String stringKey : task.getParams().keySet()) {
                    sb.append(URLEncoder.encode(stringKey, task.getCharsetString()));
                    sb.append("=");
                    sb.append(URLEncoder.encode(task.getParams().get(stringKey), task.getCharsetString()));
                    count++;
                    if (count < task.getParams().keySet().size()) {
                        sb.append("&");
                    }
                }
            }
            OutputStream os = conn.getOutputStream();

            // URLEncoder output is plain ASCII, so encoding it with the platform default charset
            // gives the same bytes under any charset that extends ASCII.
            os.write(sb.toString().getBytes());
            os.flush();
            os.close();

            taskReturn = new TaskReturn();
            taskReturn.setTag(task.getTag());
            // The body must be fully written and the stream closed before this call, because
            // getResponseCode sends the request and waits for the reply.
            taskReturn.setResponseCode(conn.getResponseCode());

            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is, task.getCharsetString()));
            } else {
                Log.i(TAG, "NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }

    /**
     * Same form POST as post, except that redirects are not followed. A 301, 302 or 303 reply
     * leaves its Location header in the message for the caller to act on. Exceptions again yield
     * null.
     */
    public static TaskReturn postAndGet302(TaskParams task) {

        InputStream is = null;

        TaskReturn taskReturn = new TaskReturn();
        HttpURLConnection conn = null;
        try {
            URL myFileUrl = new URL(ServerSetting.apply(task.getUrlString()));
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setRequestMethod("POST");
            // Must be set before the connection is made; without it the connection would follow
            // the redirect itself and the 3xx code would never reach the checks below.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (String stringKey : task.getHeader().keySet()) {
                conn.setRequestProperty(stringKey, task.getHeader().get(stringKey));
            }
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);

            StringBuilder sb = new StringBuilder();

            int count = 0;
            if (task.getParams() != null) {
                for (String stringKey : task.getParams().keySet()) {
                    sb.append(URLEncoder.encode(stringKey, task.getCharsetString()));
                    sb.append("=");
                    sb.append(URLEncoder.encode(task.getParams().get(stringKey), task.getCharsetString()));
                    count++;
                    if (count < task.getParams().keySet().size()) {
                        sb.append("&");
                    }
                }
            }
            OutputStream os = conn.getOutputStream();

            os.write(sb.toString().getBytes());
            os.flush();
            os.close();

            taskReturn = new TaskReturn();
            taskReturn.setTag(task.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());

            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is, task.getCharsetString()));

            } else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                // getHeaderField returns null when the header is absent, so a redirect without
                // Location leaves a null message.
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));
            } else {
                Log.i(TAG, "NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }



    /**
     * Posts postData verbatim as an XML body; the task's params are ignored and its charset is
     * used only to decode the reply. On 200 the Set-Cookie values are also stored, both as one
     * string and as a name map.
     */
    public static TaskReturn postSOAP(TaskParams task,String postData) {

        InputStream is = null;

        TaskReturn taskReturn = new TaskReturn();
        HttpURLConnection conn = null;

        try {
            URL myFileUrl = new URL(ServerSetting.apply(task.getUrlString()));
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);

            for (String stringKey : task.getHeader().keySet()) {
                conn.setRequestProperty(stringKey, task.getHeader().get(stringKey));
            }
            OutputStream os = conn.getOutputStream();
            os.write(postData.getBytes());
            os.flush();
            os.close();

            taskReturn = new TaskReturn();
            taskReturn.setTag(task.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());

            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is, task.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));

            } else {
                Log.i(TAG, "NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch  (SocketTimeoutException e) {
            Log.i(TAG, "NetworkHelper Post false:SocketTimeoutException");
            // This catch must come before the general Exception catch, since a subclass caught
            // after its superclass would not compile. A timeout is reported as a TaskReturn with
            // HTTP_NOT_FOUND and an empty message rather than as null.
            taskReturn = new TaskReturn();
            taskReturn.setTag(task.getTag());
            taskReturn.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
            taskReturn.setResponseMessage("");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }

    /**
     * Posts a JSON body to url/tag and returns one string: the status code, a newline, then the
     * response text from the normal stream on 2xx or from the error stream otherwise. For example,
     * status 201 with body {"id":1} gives "201\n{"id":1}". Failures are thrown as IOException
     * rather than caught.
     */
    public static String postFHC(String url,String tag,String body) throws IOException {
        String data="";

        // This static setter changes the redirect default for every HttpURLConnection created
        // later in the process, not only this one.
        HttpURLConnection.setFollowRedirects(true);
        // For a url of "base" and a tag of "items" the request path becomes "base/items"; a
        // trailing slash on url would produce a double slash.
        String request = String.format("%s/%s",url,tag);
        HttpURLConnection conn = null;
        URL theurl = new URL(ServerSetting.apply(request));
        conn = (HttpURLConnection) theurl.openConnection();
        // Both timeouts are 100 000 ms, far longer than the 5 s and 10 s used by the TaskReturn
        // methods.
        conn.setConnectTimeout(100000 /* milliseconds */);
        conn.setReadTimeout(100000 /* milliseconds */);
        conn.setInstanceFollowRedirects(true);

        conn.setDoOutput(true);

        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept","application/json");


        conn.setRequestMethod("POST");

        PrintWriter out = new PrintWriter(conn.getOutputStream());
        // println appends the platform line separator after the body. A null body sends an empty
        // request, since getOutputStream has already been called.
        if(body!=null) out.println(body);
        out.close();

        // The status is captured first so it heads the returned text.
        String sta = String.valueOf(conn.getResponseCode());

        // Any 2xx status reads the normal stream, everything else the error stream; when
        // getErrorStream returns null because the server sent no body, an empty stream is read.
        BufferedReader in = 200<=conn.getResponseCode() && conn.getResponseCode()<=299?
        new BufferedReader(new InputStreamReader(conn.getInputStream()))
        :
        new BufferedReader(new InputStreamReader(conn.getErrorStream() != null
                ? conn.getErrorStream() : new ByteArrayInputStream(new byte[0])));

        char[] buffer = new char[128];
        StringBuilder sb= new StringBuilder();
        sb.append(sta);
        sb.append("\n");
        int len;
        // read returns -1 at end of stream, so the loop stops there; the text is decoded with the
        // platform default charset, 128 chars at a time.
        while((len=in.read(buffer))>0) {
            sb.append(buffer,0,len);
        }

        data=sb.toString();
        return data;
    }

    /**
     * Sends a GET with the params appended to the URL as a query string and returns a TaskReturn.
     * Keys are appended raw and values are encoded with the task's charset. An unknown charset
     * throws UnsupportedEncodingException before any connection is made. Other exceptions are
     * printed and the preset TaskReturn is returned.
     */
    public static TaskReturn get(TaskParams task) throws UnsupportedEncodingException {

        InputStream is = null;

        TaskReturn taskReturn = new TaskReturn();
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        if (task.getParams() != null) {

            int count = 0;
            for (String stringKey : task.getParams().keySet()) {
                sb.append(stringKey);
                sb.append("=");
                sb.append(URLEncoder.encode(task.getParams().get(stringKey), task.getCharsetString()));
                count++;
                if (count < task.getParams().keySet().size()) {
                    sb.append("&");
                }
            }
            // Writes the query back into the task itself, so calling this twice with the same
            // TaskParams appends the params a second time.
            task.setUrlString(String.format("%s?%s", task.getUrlString(), sb));
        }

        taskReturn = new TaskReturn();
        // Tag 505 and an empty message are what the caller gets if the request fails before the
        // task's own tag is copied in.
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        try {
            URL myFileUrl = new URL(ServerSetting.apply(task.getUrlString()));
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setRequestMethod("GET");

            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            for (String stringKey : task.getHeader().keySet()) {
                conn.setRequestProperty(stringKey, task.getHeader().get(stringKey));
            }

            taskReturn.setTag(task.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());

            // Only 200 reads the body and the cookies; the cookie helpers each walk the same
            // header map independently.
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is, task.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));

            } else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                // Reached only when the connection itself did not follow the redirect; the
                // Location value, or null if it is absent, becomes the message.
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));

            } else {
                Log.i(TAG, "NetworkHelper Get false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }

    /**
     * Same as get, but with redirects turned off on this connection, so a 301, 302 or 303 reply
     * returns its Location header rather than the target page.
     */
    public static TaskReturn get302(TaskParams task) throws UnsupportedEncodingException {

        InputStream is = null;

        TaskReturn taskReturn = new TaskReturn();
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        if (task.getParams() != null) {

            int count = 0;
            for (String stringKey : task.getParams().keySet()) {
                sb.append(stringKey);
                sb.append("=");
                sb.append(URLEncoder.encode(task.getParams().get(stringKey), task.getCharsetString()));
                count++;
                if (count < task.getParams().keySet().size()) {
                    sb.append("&");
                }
            }
            task.setUrlString(String.format("%s?%s", task.getUrlString(), sb));
        }

        taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");

        try {
            URL myFileUrl = new URL(ServerSetting.apply(task.getUrlString()));
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Must be called before getResponseCode connects; otherwise the redirect may already
            // have been followed.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");

            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            for (String stringKey : task.getHeader().keySet()) {
                conn.setRequestProperty(stringKey, task.getHeader().get(stringKey));
            }

            taskReturn.setTag(task.getTag());
            taskReturn.setResponseCode(conn.getResponseCode());

            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                taskReturn.setResponseMessage(getStringFromInputStream(is, task.getCharsetString()));
                taskReturn.setCookieString(getSessionString(conn.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(conn.getHeaderFields()));

            } else if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                taskReturn.setResponseMessage(conn.getHeaderField("Location"));

            } else {
                Log.i(TAG, "NetworkHelper Get false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return taskReturn;
    }


    /**
     * Reads the whole stream into memory in 1 KB chunks, closes it, then decodes all the bytes at
     * once. Decoding at the end keeps a multi-byte character that spans two chunks intact. An
     * unknown charset name throws after the input stream is already closed.
     */
    private static String getStringFromInputStream(InputStream is, String charsetString) throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // buffer size 1K
        byte[] buffer = new byte[1024];

        int bytesRead;
        //read inputStream buffer code, this part will create string from inputstream

        while ((bytesRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
        is.close();

        //final string
        String sReturn = os.toString(charsetString);

        os.close();

        return sReturn;
    }

    /**
     * Maps each cookie name to its "name=value" pair, taken from the text before the first ';' of
     * every Set-Cookie header. The header name is matched without regard to case. For example,
     * "SID=abc; Path=/" gives SID -> "SID=abc". A pair that splits into anything other than two
     * parts is skipped: "t=a=b" gives three parts, and "x=" gives one because split drops trailing
     * empty strings. A repeated name keeps its last value.
     */
    private static HashMap<String, String> getSessionMap(Map<String, List<String>> headerFields) {

        Iterator it = headerFields.keySet().iterator();
        String key = null;
        HashMap<String, String> sessionMap = new HashMap<>();
        while (it.hasNext()) {
            key = (String) it.next();
            // equalsIgnoreCase returns false for the null key that getHeaderFields uses for the
            // status line, so that entry is skipped without a null check.
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                for (String session : headerFields.get(key)) {
                    String splistSession[] = session.split(";")[0].split("=");
                    if (splistSession.length == 2) {
                        sessionMap.put(splistSession[0], session.split(";")[0]);
                    }
                }
            }
        }
        return sessionMap;
    }

    /**
     * Joins every full Set-Cookie value, attributes included, each followed by ';'. For example,
     * "SID=abc; Path=/" and "u=1" give "SID=abc; Path=/;u=1;", and no cookies give an empty
     * string.
     */
    private static String getSessionString(Map<String, List<String>> headerFields) {

        Iterator it = headerFields.keySet().iterator();
        StringBuilder sessionMap = new StringBuilder();
        String key = null;
        while (it.hasNext()) {
            key = (String) it.next();
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                for (String session : headerFields.get(key)) {
                    sessionMap.append(session);
                    sessionMap.append(";");
                }
            }
        }
        return sessionMap.toString();
    }
}
