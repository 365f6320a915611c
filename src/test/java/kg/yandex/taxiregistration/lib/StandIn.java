/*
 * Keeps one server process per JVM. start launches it only on the first call; every call, later
 * ones included, re-applies the proxy properties and base URLs, which another test may have
 * changed. Tests then reach the server through url and get, and get goes around the proxy.
 */
package kg.yandex.taxiregistration.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

/**
 * Starts stubs/server/server.py on a free loopback port with a fresh state file and points the app at it:
 * the JVM's http proxy for the plain-HTTP hosts, the reassignable base URLs for the Retrofit clients.
 */
public class StandIn {
    /**
     * Null until the first start; after that it marks the server as started for all later calls,
     * and a shutdown hook destroys it at JVM exit.
     */
    private static Process _Process;
    public static int _Port;

    public static synchronized void start() throws Exception {
        if (_Process == null) {
            // A ServerSocket on port 0 finds a free port and is closed again, so the Python server
            // can bind that port.
            try (ServerSocket s = new ServerSocket(0)) { _Port = s.getLocalPort(); }
            File state = File.createTempFile("standin", ".json");
            // Only the unique path is kept: the file is removed, so nothing exists there when the
            // server starts.
            state.delete();
            _Process = new ProcessBuilder("python3", "stubs/server/server.py", "" + _Port, state.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(_Process.getInputStream()));
            String line;
            // Blocks until the server prints a line containing "listening", so no request goes out
            // before it accepts. If the process ends first, readLine gives null and the loop
            // stops.
            while ((line = out.readLine()) != null && !line.contains("listening")) { }
            Runtime.getRuntime().addShutdownHook(new Thread(_Process::destroy));
            // The merged output is drained in the background so the process does not stall on a
            // full pipe.
            new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception e) { } }).start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + _Port);
        kg.yandex.taxiregistration.lib.network.ApiClientKt.setBaseUrl(url(""));
        kg.yandex.taxiregistration.lib.network.ApiClientKt.setPayboxUrl(url("buysell/"));
        kg.yaros.shtraf.network.TelegramClientKt.setTelegramUrl(url("telegram/"));
    }

    public static String url(String pPath) {
        return "http://127.0.0.1:" + _Port + "/" + pPath;
    }

    /** A call a run makes in a person's place (the Telegram bot's side, reading state). */
    public static String get(String pPath) throws Exception {
        // NO_PROXY makes this read go straight to the server, not through the http.proxy
        // properties set in start.
        HttpURLConnection c = (HttpURLConnection) new URL(url(pPath)).openConnection(java.net.Proxy.NO_PROXY);
        // The "\A" delimiter makes the whole body one token; an empty body gives "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
