/*
 * Replacement for the operator's provisioning server (/opxml: the dialer's settings for a user)
 * and balance server (/balance: the user's balance), over HTTP on 127.0.0.1:8085. Every answer
 * is computed from the user list stubs/users.txt and the request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The provisioning and balance server of stubs/, one handler for both paths. */
public class OperatorServer implements HttpHandler {

	static final String REGISTRAR = "127.0.0.1:5070";
	private static HttpServer server;

	/** Starts the provisioning and balance server on 127.0.0.1:8085 unless it runs already. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
		} catch (IOException e) {
			throw new IllegalStateException("Operator server", e);
		}
		server.createContext("/", new OperatorServer());
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map params = params(exchange);
			String[] user = (String[]) users().get(params.get("username"));
			String path = exchange.getRequestURI().getPath();
			JSONObject reply = new JSONObject();
			int code = 200;
			if (path.equals("/opxml")) {
				// The password is not checked here: the SIP registrar does that.
				int status = user == null ? 4 : user[2].equals("active") ? 5 : 2;
				reply.put("status", status);
				if (status == 5) {
					String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
					reply.put("requestedlink", link).put("opxmllink", link)
							.put("method", params.get("method"))
							.put("header", "Welcome " + user[0]).put("footer", "Served by " + link)
							.put("registrar", REGISTRAR).put("proxy", REGISTRAR).put("vpn", "off")
							.put("ptime", "20").put("sprt", "2635").put("rtrp", "4000")
							.put("rereg", "300").put("retryinterval", "10");
				}
			} else if (path.equals("/balance") && user != null && user[1].equals(params.get("password"))) {
				reply.put("balance", user[3]);
			} else if (path.equals("/balance")) {
				code = 403;
				reply.put("error", "Wrong username or password");
			} else {
				code = 404;
				reply.put("error", "Not found");
			}
			byte[] body = reply.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** The query's and the form body's parameters. */
	static Map params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		Map params = new HashMap();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** stubs/users.txt by username: {username, password, active|inactive, balance}. */
	static Map users() throws IOException {
		Map users = new HashMap();
		for (String line : Files.readAllLines(Paths.get("stubs/users.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 4 && !line.startsWith("#")) {
				users.put(fields[0], fields);
			}
		}
		return users;
	}
}
