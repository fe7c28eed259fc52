/*
 * Runs a command file over SSH on a chosen set of cluster nodes. It reads the commandFile, env,
 * nodes, keyFile and keyPath arguments, resolves the nodes through the cluster database for env,
 * and closes the database before any remote work. Nodes whose name contains "-ohq-" are dropped,
 * and the rest become a name-to-DNS-name map passed to RunShellScript.runCommandFile with the
 * chosen account and key settings. Start.exit is called with 0 when done, 2 for a missing command
 * file and 1 for any exception.
 */
package com.torvibex.mapping3d.control;

import com.torvibex.mapping3d.cluster.ClusterDatabase;
import com.torvibex.mapping3d.cluster.ClusterNode;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.ssh.RunShellScript;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class RunNodeCommand {
	private RunNodeCommand() {

	}

	public static void main(String[] args) {
		try{
			Arguments arguments;
			Start.init(arguments = new Arguments(args));
			Message.print("RunNodeCommand", "RunNodeCommand tool");
			
			// commandFile
			String commandFile = arguments.getValue("commandFile");
			Message.print("RunNodeCommand", "Command file '" + commandFile + "'");
			// The file is checked before the database connection, so a bad path is reported
			// without contacting the cluster.
			if (!FileSystem.exists(commandFile)) {
				Message.print("RunNodeCommand", "Command file '" + commandFile + "' not found");
				Start.exit(2);
			}
			
			Message.print("RunNodeCommand", "----------------------------------------");
			
			// env
			String env = arguments.getValue("env");
			Message.print("RunNodeCommand", "Connecting to cluster database in environment '" + env + "'");
			ClusterDatabase database = new ClusterDatabase(env);
			Message.print("RunNodeCommand", "Connected");

			// nodes
			String nodes = arguments.getValue("nodes");
			Message.print("RunNodeCommand", "Parsing nodes '" + nodes + "'");
			ArrayList nodeList = database.parseNodes(nodes);
			Message.print("RunNodeCommand", "Found " + nodeList.size() + " nodes:");
			for (Iterator iterator = nodeList.iterator(); iterator.hasNext(); ) {
				ClusterNode node;
				Message.print("RunNodeCommand", "Node '" + (node = (ClusterNode)iterator.next()).name + "'");
			}

			// close database
			database.close();

			// skip nodes whose name contains "-ohq-"
			ArrayList filteredNodes = new ArrayList();
			for (Iterator iterator = nodeList.iterator(); iterator.hasNext(); ) {
				ClusterNode node;
				if (!(node = (ClusterNode)iterator.next()).name.contains("-ohq-")) {
					filteredNodes.add(node);
				}
			}
			
			Properties properties = new Properties();
			for (Iterator iterator = filteredNodes.iterator(); iterator.hasNext(); ) {
				ClusterNode node;
				// Keys are node names, so if two nodes share a name, the later node's dnsName
				// replaces the earlier one.
				properties.setProperty((node = (ClusterNode)iterator.next()).name, node.dnsName);
			}
			
			// this node is reached through a fixed address
			if (properties.getProperty("3dm-live-vm-storage-sin-001") != null)
				properties.setProperty("3dm-live-vm-storage-sin-001", "203.0.113.38");
				
			// storage nodes outside "-weu-" in environments other than dev and test use another account
			String user = "master";
			// The test looks at the raw nodes argument, not at resolved names; for example, env
			// "prod" with nodes naming a storage node without "-weu-" gives master6502, while env
			// "dev" keeps master.
			if (nodes.contains("storage") && !nodes.contains("-weu-") && !env.equals("dev") && !env.equals("test"))
				user = "master6502";

			RunShellScript.runCommandFile(
				properties,
				user,
				arguments.getValue("keyFile"),
				arguments.getValue("keyPath").split(";"),
				commandFile,
				new Properties());

			Message.print("RunNodeCommand", "Done");
			Start.exit(0);
		}
		catch(Exception e) {
			// Failures in connecting, parsing or running the remote command all end up here.
			Message.printError("RunNodeCommand", e, "Error while running node command");
			Start.exit(1);
		}
	}
}
