/*
 * Starts the platform with a temporary system folder and checks two WMS behaviours. First, a WMS
 * service loaded into a service container next to an HTTP service exposes no operations when no
 * licence is present: loading the OrbitServer fails with a licence message, and a GetCapabilities
 * request over HTTP returns 404. Second, a POSTed XML request whose body holds non-ASCII text is
 * read back correctly, given a Content-Length counted in bytes.
 */
package com.torvibex.orbitx.ogc_wms;

import com.torvibex.orbitx.ogc_wms.v1_1_0.AbstractService;
import com.torvibex.orbitx.server.OrbitServer;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.network.container.ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The WMS publishing service, declared beside an HTTP service and the EOS OrbitServer, adds its WMS
 * operations only with a licence (module 255) and a running OrbitServer. No licence key is shipped,
 * so neither starts and a WMS GetCapabilities request over HTTP finds no operation (404).
 */
class WMSServiceExtensionTest {

	@TempDir
	File home;

	@Test
	void refusesGetCapabilitiesWithoutALicence() throws Exception {
		// -systempath points the platform at the temporary folder, so the test never touches a
		// real installation.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		File eosHome = new File(home, "OrbitServer");
		eosHome.mkdirs();
		// Writes an eos.ini that names the sections but leaves them empty, ending with the
		// "#<EOF>#" marker line.
		Files.writeString(new File(eosHome, "eos.ini").toPath(), String.join("\n",
			"OrbitServer=", " Resources=", "DataSetServer=", " DataManager=", "#<EOF>#", ""));
		int httpPort;
		// A server socket on port 0 finds a free port and is closed at once, so the HTTP service
		// can bind that port next.
		try (ServerSocket free = new ServerSocket(0)) {
			httpPort = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			container.load(new ServiceDeclaration("HTTPService", HTTPService.class.getName(),
				new String[] { "host:localhost", "port:" + httpPort }, new DataKey("Configuration", ""), new File(home, "HTTPService")));
			// The OrbitServer has no licence, so load must throw. The test then checks the message
			// text.
			Exception refused = assertThrows(Exception.class, () -> container.load(new ServiceDeclaration("OrbitServer",
				OrbitServer.class.getName(), null, new DataKey("Configuration", ""), eosHome)));
			assertTrue(refused.getMessage().contains("has not been assigned to a license"), refused.getMessage());
			container.load(new ServiceDeclaration("WMSService", WMSServiceExtension.class.getName(), null,
				new DataKey("Configuration", ""), new File(home, "WMSService")));
			// The WMS service still loads, but it leaves a licence request for module 255 that is
			// not valid.
			assertTrue(Arrays.stream(LicenseManager.listRequests()).anyMatch(r -> r.getModuleId().equals("255") && !r.isValid()));
			HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + httpPort
				+ "/wms?Service=WMS&Version=1.1.1&Request=GetCapabilities").openConnection();
			// 404 shows that the HTTP service runs but no WMS operation was added to it.
			assertEquals(404, connection.getResponseCode());
		} finally {
			// Closing the container in finally stops the HTTP service even when an assertion
			// fails.
			container.close();
		}
	}

	@Test
	void readsAPostedUtf8Request() throws Exception {
		// "ß" takes two bytes in UTF-8: the body is 40 characters but 41 bytes.
		byte[] body = "<GetMap><Layers>Straße</Layers></GetMap>".getBytes(StandardCharsets.UTF_8);
		RequestHeaderReader header = new RequestHeaderReader(new ByteArrayInputStream(
			("POST /wms HTTP/1.1\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII)));
		assertEquals("Straße", AbstractService.getPostedXMLDocument(header, new ByteArrayInputStream(body), new MInteger(0))
			.getDocumentElement().getTextContent());
	}
}
