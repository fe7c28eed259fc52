package com.torvibex.orbit.system.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.engine.client.DefaultClient;
import com.torvibex.tool.status.StatusList;

public final class OrbitClientFactory
{

  /**
   * Create an OrbitClient
   * @return Client
   */
  public static I_OrbitClient create() throws Exception
  {
    // Each call builds a new DefaultClient; nothing is shared between calls.
    return (new DefaultClient());
  }

  /**
   * Open a DataSet
   * @param dsLocation Location
   * @return DataSet
   * @throws Exception
   */
  public static I_DataSet openDataSet(String dsLocation) throws Exception
  {
    // The client is not closed here; the returned DataSet still reaches it through getOrbitClient.
    I_OrbitClient client = create();
    client.open();
    return (client.openDataSet(dsLocation));
  }

  /**
   * Write a DataSet
   * @param dsLocation Location
   * @param srcDS Source DataSet
   * @return status
   * @throws Exception
   */
  public static StatusList writeDataSet(String dsLocation, DataSet srcDS)
      throws Exception
  {
    I_OrbitClient client = create();
    client.open();
    I_DataSet clientSrcDS = client.openDataSet(dsLocation);
    StatusList st = new StatusList();
    clientSrcDS.setContent(srcDS, false, st);
    // The DataSet is closed before the client that opened it.
    clientSrcDS.close();
    client.close();
    return (st);
  }

  /**
   * Read and write a DataSet
   * @param dsSrcLocation Source DataSet
   * @param dsDstLocation Target DataSet
   * @return status
   * @throws Exception
   */
  public static StatusList copyDataSet(String dsSrcLocation,
      String dsDstLocation) throws Exception
  {
    I_DataSet clientSrcDS = openDataSet(dsSrcLocation);
    // Source and target live in two separate clients, because writeDataSet creates its own.
    StatusList st = writeDataSet(dsDstLocation, clientSrcDS);
    clientSrcDS.close();
    return (st);
  }

  /**
   * Private constructor
   */
  private OrbitClientFactory()
  {
  }

}
