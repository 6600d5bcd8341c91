/*
 * STAND-IN for the SDK's server, which cannot be had here: a loopback HTTP server that answers
 * init_config1.0.1.php with the config it is given and serves the plugin file that the config's
 * updatePath names. writeHostFile() points the shell at it through data/.systemhost.
 */
package com.jaldara.sdk.stub;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

public class SdkServer {

    private final HttpServer server;
    private volatile String config = "";
    private volatile byte[] plugin;
    /** the query string of the last config request */
    public volatile String lastQuery;

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = null;
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/init_config1.0.1.php")) {
                    lastQuery = exchange.getRequestURI().getRawQuery();
                    body = config.getBytes("UTF-8");
                } else if (plugin != null && path.equals(updatePath())) {
                    body = plugin;
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    private String updatePath() {
        try {
            return new URL(new JSONObject(config).getString("updatePath")).getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void writeHostFile() {
        FileManagerUtils.writeFile("data/.systemhost", host());
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setPlugin(byte[] plugin) {
        this.plugin = plugin;
    }

    public void stop() {
        server.stop(0);
    }
}
