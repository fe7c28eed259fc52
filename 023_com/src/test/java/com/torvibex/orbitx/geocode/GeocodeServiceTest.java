/*
 * Two tests start GeocodeService inside a ServiceContainer, with an ini config written into a
 * temporary home. The first also declares an OrbitServer and expects that load to fail with the
 * licence message. It then serves the container on a free port and checks that a geocode request
 * over dox fails because that server is missing. The second calls the service directly: a country
 * list request without an information object gives null names, and one with a country fails for
 * the same missing server.
 */
package com.torvibex.orbitx.geocode;

import com.torvibex.orbitx.geocode.model.InformationObject;
import com.torvibex.orbitx.geocode.request.ListCountriesRequest;
import com.torvibex.orbitx.geocode.request.ListCountriesResponse;
import com.torvibex.orbitx.server.OrbitServer;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.network.container.ServiceContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The geocode service geocodes through the EOS OrbitServer of its container. No licence key is
 * shipped, so the OrbitServer does not start and a geocode request sent over dox is refused.
 * Behind that check the service's process answers a country list request itself.
 */
class GeocodeServiceTest {

	/**
	 * A fresh directory for each test, used as the system path and as the home of the config
	 * files.
	 */
	@TempDir
	File home;

	@Test
	void refusesToGeocodeWithoutTheLicensedOrbitServer() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		File eosHome = new File(home, "OrbitServer");
		eosHome.mkdirs();
		// A minimal eos.ini in which indentation places each key under the one above, ended by the
		// #<EOF># marker.
		Files.writeString(new File(eosHome, "eos.ini").toPath(), String.join("\n",
			"OrbitServer=", " Resources=", "DataSetServer=", " DataManager=", "#<EOF>#", ""));
		File config = new File(home, "geocode.ini");
		// Declares one provider, the attribute geocoder, set to look up street names in the
		// streets dataset.
		Files.writeString(config.toPath(), String.join("\n",
			"PROVIDER=", " CLASSNAME=com.torvibex.orbitx.geocode.standard.AttributeGeoCoding", " CONFIGURATION=",
			"  DataSetName=streets", "  ModelId=1", "  AttributeSetName=ADDRESS", "  AttributeName=STREET",
			"  LookupName=StreetName", "#<EOF>#", ""));
		int port;
		// Binding port 0 lets the system pick a free port, which is read and then released for the
		// container.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServiceContainer container = new ServiceContainer();
		try {
			// Loading the OrbitServer must throw, and the message must name the missing licence
			// assignment.
			Exception refused = assertThrows(Exception.class, () -> container.load(new ServiceDeclaration("OrbitServer",
				OrbitServer.class.getName(), null, new DataKey("Configuration", ""), eosHome)));
			assertTrue(refused.getMessage().contains("has not been assigned to a license"), refused.getMessage());
			// Loaded after the failed OrbitServer, so the container holds the geocode service
			// without that server.
			container.load(new ServiceDeclaration("GeocodeService", GeocodeService.class.getName(),
				new String[] { "config.file:" + config.getPath() }, new DataKey("Configuration", ""), new File(home, "GeocodeService")));
			// Serves the container over dox so that the service is reached the way a remote client
			// would reach it.
			container.startServer("localhost", port);
			I_Service service = Network.openService("dox://localhost:" + port, "GeocodeService");
			try {
				Properties address = new Properties();
				address.setProperty(InformationObject.STREET_NAME, "Main Street");
				// A street-name request sent through the remote service fails with the message
				// that the OrbitServer is missing.
				Exception noServer = assertThrows(Exception.class, () -> service.process(new InformationObject(address)));
				assertTrue(noServer.getMessage().contains("The EOS service 'OrbitServer' was not found"), noServer.getMessage());
			} finally {
				// The client connection is closed before the container, in the nested finally
				// blocks.
				service.close();
			}
		} finally {
			container.close();
		}
	}

	@Test
	void listsCountriesThroughItsPlugins() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", home.getPath() }));
		File config = new File(home, "geocode.ini");
		// A config holding only the end marker.
		Files.writeString(config.toPath(), "#<EOF>#\n");
		ServiceContainer container = new ServiceContainer();
		try {
			container.load(new ServiceDeclaration("GeocodeService", GeocodeService.class.getName(),
				new String[] { "config.file:" + config.getPath() }, new DataKey("Configuration", ""), new File(home, "GeocodeService")));
			// Taken straight from the container, so process is called directly rather than over
			// dox.
			GeocodeService service = (GeocodeService)container.find("GeocodeService");
			// No information object: no plugin is asked and no country is known
			assertNull(((ListCountriesResponse)service.process(new ListCountriesRequest((InformationObject)null))).getNames());
			// The plugins are asked through the EOS server, which has not started here
			Properties country = new Properties();
			country.setProperty(InformationObject.COUNTRY_NAME, "Belgium");
			Exception noServer = assertThrows(Exception.class, () -> service.process(new ListCountriesRequest(new InformationObject(country))));
			assertTrue(noServer.getMessage().contains("The EOS service 'OrbitServer' was not found"), noServer.getMessage());
		} finally {
			container.close();
		}
	}
}
