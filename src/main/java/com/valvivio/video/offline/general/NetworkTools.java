/*
 * Static helpers that send HTTP GET requests through HttpURLConnection with a six-second connect
 * timeout. One returns the response body and the other only checks the status code; constants give
 * an upload service's base address and merge-file request. Neither method throws: failures are
 * printed and reported through the return value or not at all.
 */
package com.valvivio.video.offline.general;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTools {
    public static final String HTTPNetworkErrorString = "Network Failure";
    /**
     * Result codes for merge-file requests; nothing in this class reads them.
     */
    public static final int HTTPMergeFile_OKK = 0x00100000;
    public static final int HTTPMergeFile_ERR = 0x00100001;

    public static final String HTTPBaseURL = "http://api.upload.example:8280/upload/";
    /**
     * Query prefix ending in '&' so further parameters can be appended after the base URL.
     */
    public static final String HTTPMergeFile = "mergefile.php?device=android&";

    public static String doHttpGetRequest(String url)
    {
        String result = null;
        StringBuffer sBuffer = new StringBuffer();

        // Returns null for a null URL or a status other than 200; on an exception it returns what
        // was read so far, possibly an empty string, because the buffer is still converted after
        // the catch.
        if(url != null)
        {
            HttpURLConnection conn = null;
            try {
                URL uri = new URL(url);
                conn = (HttpURLConnection) uri.openConnection();
                conn.setConnectTimeout(6000);

                if(conn.getResponseCode() != 200) {
                    BaseType.log("Error URL: " + url);
                    return result;
                }else
                {
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while((line = bReader.readLine()) != null) {
                        // Lines are joined without separators, so a multi-line body comes back as
                        // a single line.
                        sBuffer.append(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting also closes the reader's stream, on the error paths too.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            result = sBuffer.toString();
        }

        return result;
    }

    public static void doHttpGetNoResult(String url)
    {
        if(url != null)
        {
            HttpURLConnection conn = null;
            try {
                URL uri = new URL(url);
                conn = (HttpURLConnection) uri.openConnection();
                conn.setConnectTimeout(6000);

                if(conn.getResponseCode() != 200) {
                    BaseType.log("Error URL: " + url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


}
