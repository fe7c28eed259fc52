/*
 * Runs an HTTP server on the loopback address that answers one request per connection, and points
 * the file system at it. It serves plain files, files sent without a length, ORBIT cloud requests
 * answered from a fixed 1000-byte content, and a blob map that acts as an Azure container. init
 * fills the content, starts the accept loop on a daemon thread and writes orbit.store.test.ini
 * with the server URL, all before Start.init. The tests read through URLs and os: names, then add
 * an Azure store, write a blob through its output stream, and read its listing, length and a byte
 * range back.
 */
package com.torvibex.toolx.storage;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.storage.azure.AzureCloudFileStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Files read through the HTTP and ORBIT cloud stores that the module's extensions register, and
 * written and read through an azure container store, all served by a stand-in on the loopback
 * address: plain files under /files/, the ORBIT cloud requests under /orbit, and the blob
 * requests of container "box" of account "devstoreaccount1".
 */
class FileStoresTest {

	@TempDir
	static File directory;

	static ServerSocket server;
	static String base;
	/**
	 * Blob contents by name, in a TreeMap so listings come out sorted; the server thread fills it
	 * on PUT.
	 */
	static final Map<String, byte[]> blobs = new TreeMap<>();
	static final byte[] content = new byte[1000];

	@BeforeAll
	static void init() throws Exception {
		// Byte i is i*7 cut to 8 bits; for example, byte 40 is 280 - 256 = 24. So an offset
		// mistake in a range shows up as wrong bytes.
		for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
		// Port 0 takes any free port, and the backlog of 50 queues connections while one is being
		// served.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					serve(socket);
				} catch (Exception e) {
					// Closing the server in stop makes accept throw; that exception is not
					// printed.
					if (!server.isClosed()) e.printStackTrace();
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		base = "http://127.0.0.1:" + server.getLocalPort();
		new File(directory, "config").mkdirs();
		// The server URL ends in "?", and the /orbit branch of serve reads its request parameters
		// from the query.
		Files.write(new File(directory, "config/orbit.store.test.ini").toPath(),
			("server.url=" + base + "/orbit?\n").getBytes(StandardCharsets.ISO_8859_1));
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Answers one request on the socket and closes the connection. */
	private static void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// The request line and headers are read with readLine; a PUT body is then read as exactly
		// Content-Length bytes.
		String[] request = in.readLine().split(" ");
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Headers end at the first empty line, and the map ignores case, so lookups match whatever
		// case the client sends.
		for (String line; !(line = in.readLine()).isEmpty(); )
			headers.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
		String method = request[0];
		URI uri = new URI(request[1]);
		String path = uri.getPath();
		// String.valueOf turns a missing query into "null", so the contains checks below need no
		// null test.
		String query = String.valueOf(uri.getRawQuery());
		byte[] body = null;
		int status = 200;
		StringBuilder reply = new StringBuilder();
		if (path.equals("/orbit")) {
			// ListFiles and GetFileLength get small XML answers. Any other ORBIT request is
			// treated as a read, with its offset and length taken from the fileoffset and
			// contentlength parameters; for example, 300 and 50 return content[300..349].
			String xml = query.contains("request=ListFiles") ? "<file>os:/test/a.bin</file>" :
				query.contains("request=GetFileLength") ? "<length>" + content.length + "</length>" : null;
			if (xml != null) body = ("<result>" + xml + "</result>").getBytes(StandardCharsets.UTF_8);
			else {
				int offset = Integer.parseInt(query.replaceAll(".*fileoffset=(\\d+).*", "$1"));
				body = Arrays.copyOfRange(content, offset, offset + Integer.parseInt(query.replaceAll(".*contentlength=(\\d+).*", "$1")));
			}
		} else if (path.startsWith("/files/") || path.startsWith("/stream/")) {
			body = content;
		} else if (query.contains("comp=list")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><EnumerationResults><Blobs>");
			for (String name : blobs.keySet()) xml.append("<Blob><Name>").append(name).append("</Name><Properties><Content-Length>")
				.append(blobs.get(name).length).append("</Content-Length><BlobType>BlockBlob</BlobType></Properties></Blob>");
			body = xml.append("</Blobs><NextMarker/></EnumerationResults>").toString().getBytes(StandardCharsets.UTF_8);
			reply.append("Content-Type: application/xml\r\n");
		} else {
			// The remaining requests are blob calls, and the blob name is the path after account
			// and container, so /devstoreaccount1/box/d/a.bin names d/a.bin. A PUT stores the
			// body; any other method answers the stored blob or 404.
			String name = path.substring("/devstoreaccount1/box/".length());
			if (method.equals("PUT")) {
				blobs.put(name, in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
				status = 201;
			} else if ((body = blobs.get(name)) == null) {
				status = 404;
			}
			reply.append("x-ms-blob-type: BlockBlob\r\nETag: \"1\"\r\nLast-Modified: Tue, 15 Nov 1994 08:12:31 GMT\r\n");
		}
		// x-ms-range is preferred over Range, and only a 200 answer with a body is cut. For
		// example, bytes=600-1399 on a 1000-byte blob is clamped to 600-999 and answered 206 with
		// Content-Range bytes 600-999/1000.
		String range = headers.containsKey("x-ms-range") ? headers.get("x-ms-range") : headers.get("Range");
		if (body != null && range != null && status == 200) {
			String[] bounds = range.substring("bytes=".length()).split("-");
			int from = Integer.parseInt(bounds[0]);
			int to = Math.min(Integer.parseInt(bounds[1]), body.length - 1);
			reply.append("Content-Range: bytes " + from + "-" + to + "/" + body.length + "\r\n");
			body = Arrays.copyOfRange(body, from, to + 1);
			status = 206;
		}
		OutputStream out = socket.getOutputStream();
		// Files under /stream/ are sent without a length, up to the close of the connection
		String length = path.startsWith("/stream/") ? "" : "Content-Length: " + (body == null ? 0 : body.length) + "\r\n";
		// Every answer closes the connection, matching one request per accept; the reason phrase
		// is OK whatever the status.
		out.write(("HTTP/1.1 " + status + " OK\r\nConnection: close\r\n" + length + reply + "\r\n")
			.getBytes(StandardCharsets.ISO_8859_1));
		// HEAD gets the headers, including the full Content-Length, but no body.
		if (body != null && !method.equals("HEAD")) out.write(body);
		out.flush();
	}

	@Test
	void readsAFileServedWithoutALength() throws Exception {
		String url = base + "/stream/a.bin";
		// Both the whole-file read and the stream have to read until the connection closes, since
		// the /stream/ answer carries no length.
		assertArrayEquals(content, FileSystem.readFile(url));
		assertArrayEquals(content, FileSystem.openInputStream(url).readAllBytes());
	}

	@Test
	void readsAndWritesFileStores() throws Exception {
		String url = base + "/files/a.bin";
		assertTrue(FileSystem.fileExists(url));
		assertArrayEquals(content, FileSystem.readFile(url));

		assertArrayEquals(new String[] { "os:/test/a.bin" }, FileSystem.listFiles("os:/test/"));
		// The part comes from the fileoffset and contentlength branch of the server: bytes 300 to
		// 349.
		assertArrayEquals(Arrays.copyOfRange(content, 300, 350), FileSystem.readFilePart("os:/test/a.bin", 300, 50));

		// The URL's path names container box, so the store's prefix is az:/box/; false makes the
		// store writable and true turns its cache on.
		AzureCloudFileStore azure = AzureCloudFileStore.fromContainerSAS(
			base + "/devstoreaccount1/box?sv=2019-02-02&sr=c&sp=rwl&sig=c2lnbmF0dXJl", false, true);
		FileSystem.addStore(azure);
		// The blob is uploaded when the stream closes, so the listing below can see it only after
		// the try block.
		try (OutputStream out = FileSystem.getStore("az:/box/d/a.bin").openOutputStream("az:/box/d/a.bin")) {
			out.write(content);
		}
		assertArrayEquals(new String[] { "az:/box/d/a.bin" }, FileSystem.listFiles("az:/box/d/"));
		assertEquals(content.length, FileSystem.getFileLength("az:/box/d/a.bin"));
		// Reading 400 bytes at 600 ends exactly at the last byte, so the server's clamping leaves
		// the range whole.
		assertArrayEquals(Arrays.copyOfRange(content, 600, 1000), FileSystem.readFilePart("az:/box/d/a.bin", 600, 400));
		FileSystem.removeStore(azure);
		// The store is removed from the file system first, then close drops its cache.
		azure.close();
	}
}
