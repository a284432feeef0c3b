// Stand-in for the update site that cSwitch asks for its newest version: answers a GET of
// /cswitchlv with the version it was given, on 127.0.0.1. Reach it through the JVM's
// http.proxyHost and http.proxyPort settings.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {

	public volatile String version;
	public final HttpServer server;

	public UpdateSite(String version, int port) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cswitchlv", exchange -> {
			final byte[] body = (this.version + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/** Arguments: VERSION PORT. */
	public static void main(String[] args) throws IOException {
		new UpdateSite(args[0], Integer.parseInt(args[1]));
		System.out.println("Update site answers " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
