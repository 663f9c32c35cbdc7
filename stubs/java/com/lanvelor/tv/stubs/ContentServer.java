/*
 * Stand-in for the content server, which can't be had here: it serves the catalog and the
 * pictures from the sample data in stubs/data on this machine, at the address that the app's
 * catalog_url setting names.
 */
package com.lanvelor.tv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentServer {
	public static final int PORT = 8642;

	private ContentServer() {
	}

	/** Serves the files under dir (stubs/data) until stop is called on the result. */
	public static HttpServer start(final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(dir, exchange.getRequestURI().getPath());
				boolean found = file.isFile();
				byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
