// Stand-in for the Open Library books API, which these machines can't reach: a small HTTP server
// on 127.0.0.1 that answers GET /api/books?bibkeys=ISBN:<isbn>&jscmd=details&format=json from the
// books in books.txt beside it.
// Run: mvn -q compile exec:java -Dexec.mainClass=openlibrary.OpenLibraryServer -Dexec.args=PORT
package openlibrary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class OpenLibraryServer {
    private final HttpServer server;
    /** Each book's entry, in JSON, under its bibkey "ISBN:<isbn>". */
    private final Map<String, String> books = new HashMap<>();

    public OpenLibraryServer(int port) throws IOException {
        // books.txt: one book a line, its ISBN, a space, then its entry as JSON.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OpenLibraryServer.class.getResourceAsStream("books.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                if (space > 0)
                    books.put("ISBN:" + line.substring(0, space), line.substring(space + 1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/books", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String bibkeys = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("bibkeys="))
                bibkeys = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
        }

        StringBuilder json = new StringBuilder("{");
        for (String key : bibkeys.split(",")) {
            if (books.containsKey(key)) {
                if (json.length() > 1)
                    json.append(',');
                json.append('"').append(key).append("\":").append(books.get(key));
            }
        }
        byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);

        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        OpenLibraryServer server = new OpenLibraryServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Open Library stand-in on http://127.0.0.1:" + server.getPort() + "/api/books");
    }
}
