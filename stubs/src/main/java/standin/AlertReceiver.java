// Stand-in for the outside alert server the project posts alerts to: accepts each POST and prints the JSON it got.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AlertReceiver {
    /** Each POST received: its Authorization header and its JSON body. */
    public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    /** Listens on the given port (0: a free one). */
    public AlertReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        System.out.println("[AlertReceiver] POST " + exchange.getRequestURI() + " Authorization: " + auth + "\n" + body);
        received.add(new String[]{auth, body});
        exchange.sendResponseHeaders(202, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AlertReceiver receiver = new AlertReceiver(Integer.parseInt(args[0]));
        System.out.println("[AlertReceiver] listening on port " + receiver.getPort());
    }
}
