/*
 * Runs the same shell commands on a list of nodes over SSH, one node after another. It finds the
 * private key, reads the command file once, then for each node opens a session and an exec
 * channel, logs every output line with the node name, and records the exit status. A failing node
 * is counted and logged without stopping the others, and one exception at the end reports how many
 * failed.
 */
package com.torvibex.toolx.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * Runs a command file on remote nodes over SSH, with public key authentication.
 */
public final class RunShellScript
{
	/**
	 * Connection timeout in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Only the static method is used; no instances.
	 */
	private RunShellScript()
	{
	}

	/**
	 * Runs the commands of a file on each node, one node after the other, and logs their output.
	 *
	 * @param nodes The nodes: node name to host name or address.
	 * @param user The user to log in as.
	 * @param keyFile The private key file, as given or found in one of the key directories.
	 * @param keyPath The directories where the key file is searched.
	 * @param commandFile The file whose commands are run by the shell of each node.
	 * @param config SSH session settings (JSch configuration keys); host keys are not checked
	 * unless "StrictHostKeyChecking" is set.
	 * @throws Exception If the key or command file cannot be read, or the commands failed on a node.
	 */
	public static void runCommandFile(Properties nodes, String user, String keyFile, String[] keyPath, String commandFile,
		Properties config) throws Exception
	{
		// Find the key file
		String key = keyFile;
		// Tries keyFile as given, then each directory in order, stopping at the first existing
		// file; e.g. "id" with directories "a" and "b" checks "id", "a/id", then "b/id".
		for (int i = 0; i < keyPath.length && !new File(key).isFile(); i++)
			key = new File(keyPath[i], keyFile).getPath();
		if (!new File(key).isFile())
			throw new IllegalArgumentException("RunShellScript : Key file '" + keyFile + "' not found");

		// The whole file is read once and sent unchanged as the exec command to every node.
		String command = new String(FileSystem.readFile(commandFile), StandardCharsets.UTF_8);
		JSch jsch = new JSch();
		jsch.addIdentity(key);

		ArrayList<String> names = new ArrayList<String>(nodes.stringPropertyNames());
		// Sorting gives a fixed node order from run to run.
		Collections.sort(names);
		int failures = 0;
		for (String name : names)
		{
			String host = nodes.getProperty(name);
			Message.print("RunShellScript", "Running '" + commandFile + "' on node '" + name + "' (" + user + "@" + host + ")");
			Session session = null;
			ChannelExec channel = null;
			try
			{
				session = jsch.getSession(user, host, 22);
				session.setConfig("StrictHostKeyChecking", "no");
				// Applied after the default, so a StrictHostKeyChecking key in config replaces
				// "no".
				session.setConfig(config);
				session.connect(TIMEOUT);
				channel = (ChannelExec) session.openChannel("exec");
				channel.setCommand(command);
				channel.setInputStream(null);
				// true tells JSch not to close System.err when the channel closes, so later nodes
				// can still write to it.
				channel.setErrStream(System.err, true);
				// The stream is taken before connect so that output produced as soon as the
				// command starts is not missed.
				BufferedReader reader = new BufferedReader(new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8));
				channel.connect(TIMEOUT);
				String line;
				while ((line = reader.readLine()) != null)
					Message.print("RunShellScript", "[" + name + "] " + line);
				// The exit status arrives after the output ends
				while (!channel.isClosed())
					Thread.sleep(50);
				int status = channel.getExitStatus();
				Message.print("RunShellScript", "Node '" + name + "' exit status " + status);
				if (status != 0)
					failures++;
			}
			catch (Exception e)
			{
				// A connection or I/O failure counts like a nonzero exit status, and the loop goes
				// on with the next node.
				Message.printError("RunShellScript", e, "Error while running the command file on node '" + name + "'");
				failures++;
			}
			finally
			{
				// Always disconnects the channel, then the session, even after a failure.
				if (channel != null)
					channel.disconnect();
				if (session != null)
					session.disconnect();
			}
		}
		// E.g. one failure out of three nodes gives "failed on 1 of 3 nodes" after every node has
		// run.
		if (failures > 0)
			throw new Exception("RunShellScript : The command file failed on " + failures + " of " + names.size() + " nodes");
	}
}
