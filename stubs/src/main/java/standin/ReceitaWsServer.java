// Stand-in for the ReceitaWS company lookup: GET /v1/cnpj/<digits> answers the record kept in standin/receitaws.json.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReceitaWsServer {
    private static final String PATH = "/v1/cnpj/";

    /** Serves the records on the port (0: any free one) and returns the running server. */
    public static HttpServer start(int port) throws IOException {
        JsonObject records;
        try (InputStreamReader in = new InputStreamReader(
                ReceitaWsServer.class.getResourceAsStream("receitaws.json"), StandardCharsets.UTF_8)) {
            records = JsonParser.parseReader(in).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(PATH, exchange -> answer(exchange, records));
        server.start();
        return server;
    }

    /** A held CNPJ gets its record with status OK; any other gets status ERROR and a message. */
    private static void answer(HttpExchange exchange, JsonObject records) throws IOException {
        String cnpj = exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject body;
        if (records.has(cnpj)) {
            body = records.getAsJsonObject(cnpj).deepCopy();
            body.addProperty("status", "OK");
        } else {
            body = new JsonObject();
            body.addProperty("status", "ERROR");
            body.addProperty("message", "CNPJ " + cnpj + " não encontrado");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ReceitaWS stand-in on http://localhost:" + server.getAddress().getPort() + PATH);
    }
}
