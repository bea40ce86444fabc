/*
 * Sends HTTP requests and turns each reply into a TaskReturn or a string. The request kinds are
 * form-encoded POST, SOAP XML POST over HTTP or HTTPS, JSON POST and GET. Most public methods
 * follow one path: they pass the URL through ServerSetting.apply and copy the TaskParams header
 * map onto the connection. Then they write a body, read the status, and on 200 read the body
 * through getStringFromInputStream; several also collect Set-Cookie values with getSessionString
 * and getSessionMap. The only shared state is the log tag and the process-wide redirect switch
 * that postFHC turns on. Failures differ by method: most POST variants return null, the GET
 * variants return a TaskReturn tagged 505 unless the tag was already copied, and the SOAP variants
 * report a timeout as status 404.
 */
package com.dradetor.mobile.library.network;

import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;

import java.io.BufferedInputStream;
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
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NetworkHelper {

    /**
     * Log tag used by the android Log calls in this class.
     */
    private static final String TAG = "NetworkHelper";


    /**
     * Joins params into a key=value&key=value body and POSTs it, throwing IOException on any
     * status but 200. Keys and values are appended exactly as given, so any URL encoding must
     * already be applied by the caller.
     */
    private static void post(String endpoint, Map<String ,String > params) throws IOException{
        URL url;
        try{
            // The endpoint is mapped through ServerSetting.apply before parsing.
            url = new URL(ServerSetting.apply(endpoint));
        }catch(MalformedURLException e){
            // A malformed URL is rethrown unchecked, so callers catching only IOException will not
            // see it.
            throw  new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        //construct the POST body using the parameters
        while (iterator.hasNext()){
            Map.Entry<String, String > param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            // The separator goes only between entries, never after the last: {a=1, b=2} becomes
            // "a=1&b=2", and an empty map gives an empty body.
            if (iterator.hasNext()){
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '"+body + "' to " + url);
        // The byte count, not the character count, sets the streaming length below, so the length
        // matches what is written.
        byte[] content = body.getBytes();
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode must be set before getOutputStream; it sends a Content-Length
            // header and streams without buffering the whole body.
            conn.setFixedLengthStreamingMode(content.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // Closing the stream completes the request body, which must happen before the status
            // is requested.
            OutputStream out = conn.getOutputStream();
            out.write(content);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200 counts as failure, including other 2xx codes such as 201
            // or 204.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // conn is still null if openConnection threw, so the guard keeps the finally from
            // failing on that path.
            if (conn != null){
                conn.disconnect();
            }
        }

    }

    /**
     * Form-encoded POST built from TaskParams. The result carries the caller's tag, the HTTP
     * status, and the decoded body on 200 or an empty message otherwise. Any exception is printed
     * and null is returned, so callers must check for null before reading the result.
     */
    public static TaskReturn post(TaskParams params){
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(ServerSetting.apply(params.getUrlString()));
            urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Read timeout is 15 seconds and connect timeout 2 seconds; either timeout throws and
            // ends in the null return.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setDoOutput(true);

            String headerKey;

            // The header map must not be null; a null map throws inside the try and yields null. A
            // "Content-Type" entry here replaces the one set above, because setRequestProperty
            // overwrites.
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = (String) iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            StringBuilder result = new StringBuilder();
            // The counter i is checked against the key count to place '&' only between pairs: with
            // two keys, i becomes 1 after the first (1 < 2, so '&' is added) and 2 after the
            // second (no '&'). With null params the body is empty.
            int i = 0;
            if(params.getParams()!= null){
                String tempKey;
                for ( Iterator<String> iterator = params.getParams().keySet().iterator(); iterator.hasNext(); ) {
                    tempKey = (String) iterator.next();
                    // URLEncoder escapes reserved characters in the given charset and turns spaces
                    // into '+', e.g. "a b" becomes "a+b". An unsupported charset name throws,
                    // which is caught below and yields null.
                    result.append(URLEncoder.encode(tempKey, params.getCharsetString()));
                    result.append("=");
                    result.append(URLEncoder.encode(params.getParams().get(tempKey), params.getCharsetString()));
                    i++;
                    if(i<params.getParams().keySet().size()){
                        result.append("&");
                    }
                }
            }
            // The body is written and closed before getResponseCode, which sends the request if
            // needed and blocks until the status line arrives.
            OutputStream out = urlConnection.getOutputStream();
            out.write(result.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn tempTaskReturn = new TaskReturn();
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            // Only exactly 200 reads the body; every other status leaves an empty message.
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
            }else{
                Log.i(TAG, "NetworkHelper Post false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }

            return tempTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
            return null;        //<- Incase of error returning null.
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * Same form POST as post(TaskParams), but redirects are not followed. For 301, 302 or 303 the
     * message holds the Location header value instead of a body.
     */
    public static TaskReturn postAndGet302(TaskParams params){
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(ServerSetting.apply(params.getUrlString()));
            urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setRequestMethod("POST");
            // With automatic following off, getResponseCode reports the redirect status itself
            // rather than the status of the page it points to. This has to be set before the
            // connection is made.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            String headerKey;
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }

            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setDoOutput(true);

            StringBuilder result = new StringBuilder();
            int i = 0;
            if(params.getParams()!= null){
                String tempKey;
                for ( Iterator<String> iterator = params.getParams().keySet().iterator(); iterator.hasNext(); ) {
                    tempKey = iterator.next();
                    result.append(URLEncoder.encode(tempKey, params.getCharsetString()));
                    result.append("=");
                    result.append(URLEncoder.encode(params.getParams().get(tempKey), params.getCharsetString()));
                    i++;
                    if(i<params.getParams().keySet().size()){
                        result.append("&");
                    }
                }
            }
            OutputStream out = urlConnection.getOutputStream();
            out.write(result.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn tempTaskReturn = new TaskReturn();
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
            }else if(tempTaskReturn.getResponseCode()==302 || tempTaskReturn.getResponseCode()==301 || tempTaskReturn.getResponseCode()==303){
                // getHeaderField returns null when the header is absent, so a redirect without
                // Location gives a null message.
                tempTaskReturn.setResponseMessage(urlConnection.getHeaderField("Location"));
            }else{
                Log.i(TAG, "NetworkHelper Post false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }

            return tempTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
            return null;        //<- Incase of error returning null.
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * Sends a ready-made XML body as a SOAP request over the URL's own scheme. On 200 it returns
     * the decoded reply plus the cookies from the reply headers. A timeout gives status 404 with
     * an empty message; any other failure gives null.
     */
    public static TaskReturn postSOAP(TaskParams params,String body){
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(ServerSetting.apply(params.getUrlString()));
            urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setRequestMethod("POST");
            // The header map is applied afterwards, so a caller-supplied Content-Type or
            // SOAPAction entry takes effect.
            urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setDoOutput(true);

            String headerKey;
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            OutputStream out = urlConnection.getOutputStream();
            out.write(body.getBytes());
            out.flush();
            out.close();
            TaskReturn tempTaskReturn = new TaskReturn();
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
                // Both cookie helpers read the same header map: the string keeps whole Set-Cookie
                // lines, while the map keys "name=value" pairs by cookie name.
                tempTaskReturn.setCookieString(getSessionString(urlConnection.getHeaderFields()));
                tempTaskReturn.setCookieMap(getSessionMap(urlConnection.getHeaderFields()));
            }else{
                Log.i(TAG, "NetworkHelper Post false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }
            return tempTaskReturn;
        }catch (SocketTimeoutException e) {
            Log.i(TAG, "NetworkHelper Post false:SocketTimeoutException");
            TaskReturn failTaskReturn = new TaskReturn();
            failTaskReturn.setTag(params.getTag());
            failTaskReturn.setResponseCode(404);
            failTaskReturn.setResponseMessage("");
            return failTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
            return null;        //<- Incase of error returning null.
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * HTTPS variant of postSOAP. A non-empty crtFile names an asset certificate that becomes the
     * only trusted root for this connection, and an empty string keeps the default trust. An http
     * URL fails the HttpsURLConnection cast and a null crtFile throws; both end in the null
     * return.
     */
    public static TaskReturn postSOAP(TaskParams params,String body, String crtFile){
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(ServerSetting.apply(params.getUrlString()));
            urlConnection = (HttpsURLConnection)url.openConnection();

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setDoOutput(true);
            if(crtFile.length()>0){
                // genSSLSocket returns null on any failure, and setSSLSocketFactory throws
                // IllegalArgumentException for null, so a bad certificate asset makes this method
                // return null.
                urlConnection.setSSLSocketFactory(genSSLSocket(crtFile));
            }
            String headerKey;
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            OutputStream out = urlConnection.getOutputStream();
            out.write(body.getBytes());
            out.flush();
            out.close();
            TaskReturn tempTaskReturn = new TaskReturn();
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
                tempTaskReturn.setCookieString(getSessionString(urlConnection.getHeaderFields()));
                tempTaskReturn.setCookieMap(getSessionMap(urlConnection.getHeaderFields()));
            }else{
                Log.i(TAG, "NetworkHelper Post false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }
            return tempTaskReturn;
        }catch (SocketTimeoutException e) {
            Log.i(TAG, "NetworkHelper Post false:SocketTimeoutException");
            TaskReturn failTaskReturn = new TaskReturn();
            failTaskReturn.setTag(params.getTag());
            failTaskReturn.setResponseCode(404);
            failTaskReturn.setResponseMessage("");
            return failTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
            return null;        //<- Incase of error returning null.
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }
    /**
     * Builds a TLS socket factory that trusts only the one certificate in the named asset. The
     * certificate is parsed as X.509 and stored under the alias "ca" in an otherwise empty key
     * store; a TrustManagerFactory initialised from that store gives the trust managers for a TLS
     * context. Any failure is printed and null is returned.
     */
    private static SSLSocketFactory genSSLSocket(String crtFile){

        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The file is opened by name through the application context's AssetManager, so
            // crtFile is a path inside the app's assets.
            InputStream caInput = ApplicationShare.getAppContext().getAssets().open(crtFile);
            Certificate ca;
            try {
                BufferedInputStream bis = new BufferedInputStream(caInput);
                // generateCertificate reads a single certificate from the buffered stream; the
                // cast below assumes X.509, which the factory type guarantees.
                ca = cf.generateCertificate(bis);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // The asset stream is closed even when parsing throws.
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null data creates an empty key store; it must be loaded before
            // setCertificateEntry, which otherwise throws.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered, and a null random source
            // selects the default.
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * POSTs JSON to baseUrl/api and returns the status code, a newline, then the reply body. The
     * body comes from the error stream for non-2xx replies. IO failures are thrown rather than
     * caught. Example: a 400 reply with error body {"e":1} yields "400\n{\"e\":1}".
     */
    public static String postFHC(String baseUrl, String api, String postData) throws IOException{
        // This static switch applies to every HttpURLConnection created afterwards in the process,
        // not just this one.
        HttpURLConnection.setFollowRedirects(true);
        URL url = new URL(ServerSetting.apply(String.format("%s/%s",baseUrl,api)));
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // Both limits are 100 seconds, far longer than the other methods here.
        conn.setConnectTimeout(100000);
        conn.setReadTimeout(100000);
        conn.setInstanceFollowRedirects(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type","application/json");
        conn.setRequestProperty("Accept","application/json");
        conn.setRequestMethod("POST");

        // println adds a line separator after the JSON; a null postData sends an empty body.
        // Closing the writer flushes it and ends the body.
        PrintWriter pr = new PrintWriter(conn.getOutputStream());
        if(postData!=null)
            pr.println(postData);
        pr.close();

        String response;
        response = String.valueOf(conn.getResponseCode());
        BufferedReader input;
        // getInputStream throws for error statuses, so non-2xx replies are read from the error
        // stream instead. When the server sent no error body, a zero-length stream stands in so
        // the loop below ends at once.
        if (200 <= conn.getResponseCode() && conn.getResponseCode() <= 299) {
            input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            InputStream errorStream = conn.getErrorStream();
            input = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
        }

        // Reads 128 characters at a time until read returns -1 at end of stream.
        char[] buffer = new char[128];
        int n = 0;
        StringBuilder sb = new StringBuilder();
        sb.append(response);
        sb.append("\n");
        while((n = input.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * GET with params encoded into the query string. The tag is preset to 505 with an empty
     * message, so a failure before the tag is copied returns tag 505; otherwise the caller's tag
     * is used. Exceptions in the request are printed, not rethrown; only an encoding failure while
     * building the query escapes.
     */
    public static TaskReturn get(TaskParams params)throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if(params.getParams()!= null){
            String tempKey;
            for ( Iterator<String> iterator = params.getParams().keySet().iterator(); iterator.hasNext(); ) {
                tempKey = iterator.next();
                // '&' is added before every pair except the first, so {a:"1", b:"x y"} gives
                // "a=1&b=x+y".
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(tempKey, params.getCharsetString())).append("=");
                query.append(URLEncoder.encode(params.getParams().get(tempKey), params.getCharsetString()));
            }
        }
        TaskReturn tempTaskReturn = new TaskReturn();
        tempTaskReturn.setTag(505);
        tempTaskReturn.setResponseMessage("");

        HttpURLConnection urlConnection = null;
        try {
            String urlString = ServerSetting.apply(params.getUrlString());
            if(query.length() > 0){
                urlString += (urlString.contains("?") ? "&" : "?") + query;
            }
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);

            String headerKey;
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            // The tag is copied only here, so a bad URL or failed openConnection leaves 505. A
            // failure inside getResponseCode keeps the real tag with no status set.
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
                tempTaskReturn.setCookieString(getSessionString(urlConnection.getHeaderFields()));
                tempTaskReturn.setCookieMap(getSessionMap(urlConnection.getHeaderFields()));
            }else if(tempTaskReturn.getResponseCode()==302 || tempTaskReturn.getResponseCode()==301 || tempTaskReturn.getResponseCode()==303){
                tempTaskReturn.setResponseMessage(urlConnection.getHeaderField("Location"));
            }else{
                Log.i(TAG, "NetworkHelper Get false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }
            return tempTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return tempTaskReturn;
    }
    /**
     * Same as get(TaskParams) except that redirects are not followed, so every 301, 302 or 303
     * comes back with its Location header as the message.
     */
    public static TaskReturn get302(TaskParams params)throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if(params.getParams()!= null){
            String tempKey;
            for ( Iterator<String> iterator = params.getParams().keySet().iterator(); iterator.hasNext(); ) {
                tempKey = iterator.next();
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(tempKey, params.getCharsetString())).append("=");
                query.append(URLEncoder.encode(params.getParams().get(tempKey), params.getCharsetString()));
            }
        }
        TaskReturn tempTaskReturn = new TaskReturn();
        tempTaskReturn.setTag(505);
        tempTaskReturn.setResponseMessage("");

        HttpURLConnection urlConnection = null;
        try {
            String urlString = ServerSetting.apply(params.getUrlString());
            if(query.length() > 0){
                urlString += (urlString.contains("?") ? "&" : "?") + query;
            }
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection)url.openConnection();
            // Must be set before the request is sent for the redirect status to be reported.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(2000);

            String headerKey;
            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
                tempTaskReturn.setCookieString(getSessionString(urlConnection.getHeaderFields()));
                tempTaskReturn.setCookieMap(getSessionMap(urlConnection.getHeaderFields()));
            }else if(tempTaskReturn.getResponseCode()==302 || tempTaskReturn.getResponseCode()==301 || tempTaskReturn.getResponseCode()==303){
                tempTaskReturn.setResponseMessage(urlConnection.getHeaderField("Location"));
            }else{
                Log.i(TAG, "NetworkHelper Get false:"+tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }
            return tempTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return tempTaskReturn;
    }
    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and decodes all bytes with the
     * named charset. Decoding only after all bytes are collected keeps a multi-byte character from
     * being split across chunks. An unknown charset name throws UnsupportedEncodingException.
     */
    private static String getStringFromInputStream(InputStream is, String charSetString) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;

        while ((length = is.read(buffer)) !=-1) {
            outStream.write(buffer, 0, length);
        }

        is.close();
        String testString = outStream.toString(charSetString);
        outStream.close();
        return testString;

    }
    /**
     * Maps each cookie name to its "name=value" pair, taken from the text before the first ';' of
     * every Set-Cookie header. Example: "SID=abc; Path=/" gives SID -> "SID=abc". Pairs that do
     * not split into exactly two parts are dropped, so "t=a=b" and "x=" are skipped. A later
     * cookie with the same name replaces an earlier one.
     */
    private static HashMap<String,String> getSessionMap(Map<String, List<String>> headerFields){
        Iterator<String> keys = headerFields.keySet().iterator();
        String key = "";
        HashMap<String,String> returnMap = new HashMap<String,String>() ;
        while (keys.hasNext()){
            key = keys.next();
            // The constant is on the left because the header map can hold a null key for the
            // status line, and equalsIgnoreCase(null) simply returns false.
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                for (String str : headerFields.get(key)) {
                    String[] raw = str.split(";")[0].split("=");
                    if(raw.length == 2){
                        returnMap.put(raw[0], str.split(";")[0]);
                    }
                }
            }
        }
        return returnMap;
    }

    /**
     * Concatenates every full Set-Cookie header line, each followed by ';', attributes included.
     * Example: "a=1; Path=/" and "b=2" give "a=1; Path=/;b=2;". No cookies gives an empty string.
     */
    private static String getSessionString(Map<String, List<String>> headerFields){
        Iterator<String> keys = headerFields.keySet().iterator();
        String key = "";
        StringBuilder sb = new StringBuilder();
        while (keys.hasNext()){
            key = keys.next();
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                for (String str : headerFields.get(key)) {
                    sb.append(str).append(";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * HTTPS form POST with a custom hostname check, longer timeouts and a charset label in
     * Content-Type. The reply is handled as in postSOAP: tag, status, and on 200 the body and
     * cookies. Any exception inside the try yields null. The method declares IOException only
     * because the closing step in finally may throw.
     */
    public static TaskReturn postThreeHyper(TaskParams params) throws IOException {
        HttpsURLConnection urlConnection = null;
        OutputStream out = null;
        try {
            URL url = new URL(ServerSetting.apply(params.getUrlString()));

            urlConnection = (HttpsURLConnection)url.openConnection();
            // accept the host when it matches its certificate and any peer certificate mentions Google
            HostnameVerifier hv = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // The platform's standard hostname check runs first, so a name mismatch is
                    // rejected before the certificates are examined.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                        return false;
                    }
                    try {
                        Certificate[] certs = session.getPeerCertificates();
                        for(Certificate cert : certs){
                            String certStr = cert.toString();
                            if (certStr.indexOf("Google") > -1) {
                                return true;
                            }
                        }
                    } catch (SSLPeerUnverifiedException e) {
                        e.printStackTrace();
                    }
                    // A rejection here fails the handshake; that surfaces as an exception in the
                    // try and a null return.
                    return false;
                }
            };
            urlConnection.setHostnameVerifier(hv);

            urlConnection.setRequestMethod("POST");
            // "utf-8" in any case sends the UTF-8 label; every other charset name sends the big5
            // label, while the values are still encoded with the given charset. A null charset
            // throws and yields null.
            if (params.getCharsetString().equalsIgnoreCase("utf-8")) {
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");

            }
            // Read timeout is 30 seconds and connect timeout 3 seconds.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(3000);

            String headerKey;

            for ( Iterator<String> iterator = params.getHeader().keySet().iterator(); iterator.hasNext(); ) {
                headerKey = (String) iterator.next();
                urlConnection.setRequestProperty(headerKey, params.getHeader().get(headerKey));
            }
            StringBuilder result = new StringBuilder();
            int i = 0;
            if(params.getParams()!= null){
                String tempKey;
                for ( Iterator<String> iterator = params.getParams().keySet().iterator(); iterator.hasNext(); ) {
                    tempKey = (String) iterator.next();
                    result.append(URLEncoder.encode(tempKey, params.getCharsetString()));
                    result.append("=");
                    result.append(URLEncoder.encode(params.getParams().get(tempKey), params.getCharsetString()));
                    i++;
                    // As in post(TaskParams), the counter puts '&' only between pairs.
                    if(i<params.getParams().keySet().size()){
                        result.append("&");
                    }
                }
            }
            out = urlConnection.getOutputStream();
            out.write(result.toString().getBytes());
            out.flush();
            out.close();
            TaskReturn tempTaskReturn = new TaskReturn();
            tempTaskReturn.setTag(params.getTag());
            tempTaskReturn.setResponseCode(urlConnection.getResponseCode());
            if(tempTaskReturn.getResponseCode()==200){
                tempTaskReturn.setResponseMessage(getStringFromInputStream(urlConnection.getInputStream(), params.getCharsetString()));
                tempTaskReturn.setCookieString(getSessionString(urlConnection.getHeaderFields()));
                tempTaskReturn.setCookieMap(getSessionMap(urlConnection.getHeaderFields()));
            }else{
                Log.i(TAG, "NetworkHelper Post false:" + tempTaskReturn.getResponseCode());
                tempTaskReturn.setResponseMessage("");
            }

            return tempTaskReturn;
        } catch (Exception e){
            e.printStackTrace();
            return null;        //<- Incase of error returning null.
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
            // The stream was already closed after writing; an IOException from this close escapes
            // the method, which is why it declares throws IOException.
            if(out != null)
                out.close();
        }
    }
}
