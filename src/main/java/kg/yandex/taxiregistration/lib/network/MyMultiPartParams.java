/*
 * Serializes its entries, in insertion order, as the text parts of a multipart body.
 */
package kg.yandex.taxiregistration.lib.network;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields of a multipart/form-data body, by name.
 */
public class MyMultiPartParams extends LinkedHashMap<String, String> {

    public void write(OutputStream pOs, String pBoundary) throws IOException {
        // The whole body is built in memory and written in one call, and the stream is neither
        // flushed nor closed. Example: with boundary B and {"a":"1"} it writes --B, the
        // Content-Disposition line, a blank line, 1, then --B--.
        StringBuilder vSb = new StringBuilder();
        for (Map.Entry<String, String> vEntry : entrySet()) {
            vSb.append("--").append(pBoundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(vEntry.getKey()).append("\"\r\n\r\n")
                    .append(vEntry.getValue()).append("\r\n");
        }
        vSb.append("--").append(pBoundary).append("--\r\n");
        pOs.write(vSb.toString().getBytes(MyHTTPRequest.CHARSET));
    }
}
