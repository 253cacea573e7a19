/*
 * Stand-in for the outside collect server, an ad service that is not rebuilt here. It only lets
 * the library's reports land somewhere on this machine: POST /ad/collect prints each report's
 * fields, one key=value a line, and answers 200 with the form body it received; any other path
 * answers 404. Run it with `java stubs/CollectServer.java [port]` (127.0.0.1, port 8089 unless
 * given); tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CollectServer {
    /** Each report's form body, in the order received, for callers that run the server in-process. */
    public static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("collect stand-in listening on http://127.0.0.1:" + port + "/ad/collect");
    }

    /** Starts the server on 127.0.0.1 (port 0 takes a free one) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CollectServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        byte[] answer;
        if ("POST".equals(exchange.getRequestMethod())
                && "/ad/collect".equals(exchange.getRequestURI().getPath())) {
            StringBuilder fields = new StringBuilder("report:\n");
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.append(URLDecoder.decode(keyValue[0], "UTF-8")).append('=')
                        .append(keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "").append('\n');
            }
            System.out.print(fields);
            RECEIVED.add(body);
            answer = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
        } else {
            answer = "not found".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, answer.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
