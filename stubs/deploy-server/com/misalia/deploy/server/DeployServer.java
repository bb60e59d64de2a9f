/*
 * Stand-in for the deploy server that DataSynchronizer asks for newer Gelato component packages
 * (the real one can't be had): serves the files of one folder over HTTP on loopback, GET /<file name>,
 * with an ETag (size and time of the file) and 304 when If-None-Match matches; 404 for other names.
 * Run: java com.misalia.deploy.server.DeployServer <folder> [port]
 */
package com.misalia.deploy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DeployServer {
	private final HttpServer _server;
	private final File _folder;

	public DeployServer(File folder, int port) throws IOException {
		_folder = folder;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		File f = new File(_folder, new File(x.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			x.sendResponseHeaders(404, -1);
		} else {
			String etag = "\"" + f.length() + "-" + f.lastModified() + "\"";
			x.getResponseHeaders().set("ETag", etag);
			if (etag.equals(x.getRequestHeaders().getFirst("If-None-Match"))) {
				x.sendResponseHeaders(304, -1);
			} else {
				byte[] data = Files.readAllBytes(f.toPath());
				x.sendResponseHeaders(200, data.length);
				try (OutputStream os = x.getResponseBody()) {
					os.write(data);
				}
			}
		}
		x.close();
	}

	public static void main(String[] args) throws IOException {
		DeployServer s = new DeployServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Deploy server on http://127.0.0.1:" + s.getPort() + "/");
	}
}
