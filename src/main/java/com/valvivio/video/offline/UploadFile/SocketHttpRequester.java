/*
 * Writes a multipart/form-data POST by hand over a plain TCP socket. Each text field becomes its
 * own part, then one file part is streamed from disk, then the closing boundary is written. All
 * parts except the file are built as byte arrays first, so Content-Length is known before anything
 * is sent. Only the reply's status line is read; a non-200 answer or any I/O error is thrown to
 * the caller.
 */
package com.valvivio.video.offline.UploadFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Sends a multipart/form-data POST (text fields plus one file) over a plain socket.
 */
public class SocketHttpRequester {

    private static final String BOUNDARY = "---------------------------7da2137580612";
    /**
     * Read timeout on the socket: a server silent for 30 s makes a read throw.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Throws when the request cannot be sent or the server does not answer 200.
     */
    public static void post(String path, Map<String, String> params, FormFile file) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append("--").append(BOUNDARY).append("\r\n");
            text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
            text.append(entry.getValue()).append("\r\n");
        }
        String fileHead = "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + file.getParameterName()
                + "\"; filename=\"" + file.getFilename() + "\"\r\n"
                + "Content-Type: " + file.getContentType() + "\r\n\r\n";
        String end = "\r\n--" + BOUNDARY + "--\r\n";
        // Lengths come from the UTF-8 bytes, not from characters, so non-ASCII field values or
        // file names are counted correctly in Content-Length.
        byte[] textBytes = text.toString().getBytes("UTF-8");
        byte[] headBytes = fileHead.getBytes("UTF-8");
        byte[] endBytes = end.getBytes("UTF-8");
        // The sum must match exactly what is written below: text parts, file head, the file's
        // bytes as File.length reports them, and the closing boundary. Example: 200 bytes of
        // fields, a 150-byte head, a 10000-byte file and a 50-byte end give 10400.
        long length = textBytes.length + headBytes.length + file.getFile().length() + endBytes.length;

        URL url = new URL(path);
        // A url without an explicit port uses 80, and the request goes out as plain HTTP.
        int port = url.getPort() == -1 ? 80 : url.getPort();
        // getFile keeps the path and the query. An empty one becomes "/" so the request line stays
        // valid.
        String target = url.getFile().isEmpty() ? "/" : url.getFile();
        Socket socket = new Socket(url.getHost(), port);
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            // Connection: close asks the server to close after its reply, since the socket carries
            // only this one request.
            String head = "POST " + target + " HTTP/1.1\r\n"
                    + "Host: " + url.getHost() + ":" + port + "\r\n"
                    + "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
                    + "Content-Length: " + length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            out.write(textBytes);
            out.write(headBytes);
            InputStream in = new FileInputStream(file.getFile());
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(endBytes);
            out.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String status = reader.readLine();
            // Only "HTTP/1.0 200" or "HTTP/1.1 200" status lines pass. The rest of the reply,
            // headers and body, is never read.
            if (status == null || !status.matches("HTTP/1\\.[01] 200.*")) {
                throw new IOException("upload to " + path + " answered " + status);
            }
        } finally {
            // The socket is closed both on success and on any thrown error.
            socket.close();
        }
    }
}
