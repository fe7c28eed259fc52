/*
 * Answers request objects sent to it through a service container, once load has stored that
 * container. process dispatches on the request's class. Check and version requests are answered at
 * once. The four configuration requests first pass requireAdministrator, which looks up the login
 * and user services in the same container, and then work on the first factory returned by
 * ConnectionManager. Calls must follow the order load, process, unload; after unload the container
 * is null again and process refuses every request, including a null one.
 */
package com.torvibex.services.database;

import com.torvibex.services.database.publics.IDatabaseService;
import com.torvibex.services.database.request.GetConfigurationReply;
import com.torvibex.services.database.request.GetConfigurationRequest;
import com.torvibex.services.database.request.RunQueryOperation;
import com.torvibex.services.database.request.SetConfigurationReply;
import com.torvibex.services.database.request.SetConfigurationRequest;
import com.torvibex.services.database.request.TestDataSourceReply;
import com.torvibex.services.database.request.TestDataSourceRequest;
import com.torvibex.services.database.request.TestDriverReply;
import com.torvibex.services.database.request.TestDriverRequest;
import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.Versions;
import com.torvibex.tool.connection.ConnectionFactory;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database service
 * 
 */
public final class DatabaseService implements IDatabaseService, I_ServiceProvider {

	private ServiceDeclaration declaration = null;
	/**
	 * Set by load and cleared by unload; process treats null here as not loaded, and
	 * requireAdministrator uses it to find the login and user services.
	 */
	private I_ServiceContainer container = null;

	// -------------------------------------------------------------
	// --- IMPLEMENTATION OF I_SERVICEPROVIDER
	// -------------------------------------------------------------

	@Override
	public final void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception {
		Message.print("DatabaseService", "Loading the Database service");
		this.container = container;
		this.declaration = declaration;

		// Passes the same container on to RunQueryOperation; if this throws, load fails with both
		// fields already assigned.
		RunQueryOperation.addToService(container);
	}

	@Override
	public final void unload() throws Exception {
		Message.print("DatabaseService", "Unloading the Database service");
		// Clearing the container makes every later process call throw until load is called again.
		container = null;
		declaration = null;
	}

	/**
	 * Checks that the login belongs to a user of the administrators group.
	 */
	private void requireAdministrator(String loginIdentifier) throws Exception {
		// Each lookup below fails fast with a RuntimeException naming what was missing; the method
		// returns normally only when the login resolves to a user that the domain service reports
		// as an administrator.
		ILoginService loginService = null;
		if ((loginService = (ILoginService) container.find("LoginService")) == null) {
			throw new RuntimeException("DatabaseService : Unable to find the 'LoginService' service");
		}
		Login login = null;
		if ((login = loginService.findLogin(loginIdentifier)) == null) {
			throw new RuntimeException("DatabaseService : Cannot find login identifier '" + loginIdentifier + "'");
		}

		IUserService userService = null;
		if ((userService = (IUserService) container.find("UserService")) == null) {
			throw new RuntimeException("DatabaseService : Unable to find the 'UserService' service");
		}
		// Membership is checked in the user service for the login's own domain, not in the
		// top-level user service, so a login from domain A is judged by A's administrators group.
		IUserService domainService = userService.getDomainService(login.getDomainName());
		if (domainService.isAdministrator(login.getUserName()) == false) {
			throw new RuntimeException("DatabaseService : User '" + login.getUserName() + "' is not a member of group '" + domainService.getAdministratorsGroup() + "'");
		}
	}

	private GetConfigurationReply getConfiguration(GetConfigurationRequest request) throws Exception {
		// Checked before any factory access, so a non-administrator gets the administrator error
		// even when no factory is configured.
		requireAdministrator(request.getLoginIdentifier());

		ConnectionFactory[] factories = null;
		List<DataSource> dataSourceList = new ArrayList<DataSource>();
		List<DataSourceDriver> driverList = new ArrayList<DataSourceDriver>();
		if ((factories = ConnectionManager.getAllFactories()).length == 0) {
			throw new Exception("Server configuration error : expected at least one connection factory.");
		}
		// Only the first registered factory is read; any further factories are ignored by all four
		// configuration requests.
		ConnectionFactory factory = factories[0];
		try {
			dataSourceList.addAll(Arrays.asList(factory.listDataSources()));
			driverList.addAll(Arrays.asList(factory.listDataSourceDrivers()));
		} catch (Exception e) {
			Message.printError("DatabaseService", e, "Error retrieving connection-factory configuration.");
			// The factory's exception is logged here and then replaced by a new one that carries
			// only this message, so callers never see the original cause.
			throw new Exception("Error retrieving connection-factory configuration.");
		}
		// Driver array first, data source array second, matching the reply constructor's parameter
		// order.
		return new GetConfigurationReply(driverList.toArray(new DataSourceDriver[0]), dataSourceList.toArray(new DataSource[0]));
	}

	private SetConfigurationReply setConfiguration(SetConfigurationRequest request) throws Exception {
		requireAdministrator(request.getLoginIdentifier());

		ConnectionFactory[] factories = null;
		if ((factories = ConnectionManager.getAllFactories()).length == 0) {
			throw new Exception("Server configuration error : expected at least one connection factory.");
		}
		ConnectionFactory factory = factories[0];
		try {
			// Note the argument order: data sources first and drivers second, the reverse of
			// GetConfigurationReply's constructor; the request's collections are converted to
			// typed arrays before the call.
			factory.save(request.getDataSources().toArray(new DataSource[0]), request.getDrivers().toArray(new DataSourceDriver[0]));
		} catch (Exception e) {
			Message.printError("DatabaseService", e, "Error saving connection-factory configuration.");
			throw new Exception("Error saving connection-factory configuration.");
		}
		return new SetConfigurationReply();
	}

	private TestDriverReply testDriver(TestDriverRequest request) throws Exception {
		requireAdministrator(request.getLoginIdentifier());

		ConnectionFactory[] factories = null;
		if ((factories = ConnectionManager.getAllFactories()).length == 0) {
			throw new Exception("Server configuration error : expected at least one connection factory.");
		}
		ConnectionFactory factory = factories[0];
		try {
			// The factory's result is wrapped as-is in the reply; any failure is logged and
			// rethrown as a generic 'Error testing driver.' exception.
			return new TestDriverReply(factory.testDriver(request.getDriverName()));
		} catch (Exception e) {
			Message.printError("DatabaseService", e, "Error testing driver.");
			throw new Exception("Error testing driver.");
		}
	}

	private TestDataSourceReply testDataSource(TestDataSourceRequest request) throws Exception {
		requireAdministrator(request.getLoginIdentifier());

		ConnectionFactory[] factories = null;
		if ((factories = ConnectionManager.getAllFactories()).length == 0) {
			throw new Exception("Server configuration error : expected at least one connection factory.");
		}
		ConnectionFactory factory = factories[0];
		try {
			return new TestDataSourceReply(factory.test(request.getDataSourceName()));
		} catch (Exception e) {
			Message.printError("DatabaseService", e, "Error testing datasource.");
			throw new Exception("Error testing datasource.");
		}
	}

	@Override
	public final Object process(Object request) throws Exception {
		// Checked before the null test, so even a null request throws when the service is not
		// loaded.
		if (container == null) {
			throw new RuntimeException("DatabaseService : The service has not been loaded");
		}

		if (request == null) {
			return null;
		} else if (request instanceof CheckRequest) {
			return new CheckReply();
		} else if (request instanceof GetVersionRequest) {
			return new GetVersionReply(Versions.CURRENT_VERSION);
		} else if (request instanceof GetConfigurationRequest) {
			return getConfiguration((GetConfigurationRequest) request);
		} else if (request instanceof SetConfigurationRequest) {
			return setConfiguration((SetConfigurationRequest) request);
		} else if (request instanceof TestDriverRequest) {
			return testDriver((TestDriverRequest) request);
		} else if (request instanceof TestDataSourceRequest) {
			return testDataSource((TestDataSourceRequest) request);


		} else {
			throw new RuntimeException("DatabaseService : Illegal Database service request (class is '" + request.getClass().getName() + "')");
		}
	}
}
