/*
 * Polls each host of a configured service for diagnostic test results on a timer and writes one
 * row per host into a database log table. The constructor reads the LogConfiguration DataKey and,
 * when TimerInterval is positive, starts a timer whose timerEvent expands ServiceHosts, runs the
 * tests and hands the results to logResults. logResults creates the table from the Column entries
 * if it is absent, turns each ColumnValue expression into a string through resolveColumnValue,
 * converts that string by ColumnType and does one insert. The last results for each host:port are
 * kept between events so difftest columns can report the change since the previous poll, and close
 * ends the timer.
 */
package com.torvibex.mapping3d.service.monitor;

import com.torvibex.mapping3d.cluster.ClusterDatabase;
import com.torvibex.mapping3d.cluster.ClusterNode;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.SQLUtil;
import com.torvibex.tool.Strings;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.timer.Timer;

import java.net.InetSocketAddress;
import java.sql.Types;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

final class LogTable implements Timer.Listener{

  /**
   * Static, so it is shared by every LogTable; it keeps the table existence check and creation,
   * and the inserts, of different tables' timers from interleaving.
   */
  private static final Object lock=new Object();
  private MonitorService monitor;
  private DataKey config;
  private Timer timer;
  /**
   * Last results per "host:port" key, replaced only when a new run returns non-null, so a failed
   * poll keeps the older results as the base for the next difference.
   */
  private TreeMap<String,TestResult[]>testResultsByHost;
  /**
   * host:port keys seen at least once; the first poll of each key is not logged.
   */
  private TreeSet<String>knownHosts;

  LogTable(MonitorService monitor,DataKey config){

    this.monitor=monitor;
    this.config=config;

    testResultsByHost=new TreeMap<String,TestResult[]>();
    knownHosts=new TreeSet<String>();

    Message.print("LogTable","Log table configuration:");
    config.print();

    // TimerInterval is in seconds; a missing or non-numeric value throws here, and zero or below
    // leaves timer null, so nothing is ever logged and close does nothing.
    int timerInterval=Integer.parseInt(this.config.getChild("TimerInterval").getValue());

    if(timerInterval>0){

      String serviceName=this.config.getChild("ServiceName").getValue();

      Message.print("LogTable","Starting timer with interval "+timerInterval+" for service '"
        +serviceName+"'");

      // The interval is turned into milliseconds, e.g. 60 gives 60000.
      timer=new Timer(100L,timerInterval*1000L,"Log_"+serviceName);

      timer.addListener(this);

      timer.start();

    }

  }

  /**
   * Ends the timer for good, so this table logs no more.
   */
  void close(){

    if(timer!=null){
      timer.close();
    }

  }

  /**
   * Matches config type names ignoring case; BigInteger and LongInteger both give BIGINT, and an
   * unknown name throws, which aborts createTable or the current logResults call.
   */
  private static int sqlTypeCode(String columnTypeName){

    if(columnTypeName.equalsIgnoreCase("BigInteger")){
      return Types.BIGINT;
    }
    else if(columnTypeName.equalsIgnoreCase("LongInteger")){
      return Types.BIGINT;
    }
    else if(columnTypeName.equalsIgnoreCase("Integer")){
      return Types.INTEGER;
    }
    else if(columnTypeName.equalsIgnoreCase("Float")){
      return Types.FLOAT;
    }
    else if(columnTypeName.equalsIgnoreCase("Double")){
      return Types.DOUBLE;
    }
    else if(columnTypeName.equalsIgnoreCase("Boolean")){
      return Types.BOOLEAN;
    }
    else if(columnTypeName.equalsIgnoreCase("String")){
      return Types.VARCHAR;
    }

    throw new RuntimeException("LogTable : Invalid SQL log column type '"+columnTypeName+"'");

  }

  /**
   * Linear search by full name ignoring case, and the first match wins; a null array gives null,
   * which is how callers with no previous results are handled.
   */
  private static TestResult findTestResult(TestResult[]testResults,String testFullName){

    if(testResults==null){
      return null;
    }

    for(TestResult testResult: testResults){
      if(testResult.getFullName().equalsIgnoreCase(testFullName)){
        return testResult;
      }
    }

    return null;

  }

  /**
   * Resolve the log column 'expression' into the column value String.
  **/
  private static String resolveColumnValue(String columnTypeName,String expression,MonitorService monitor,
    long timeStamp,String instanceHostName,TestResult[]testResults,TestResult[]lastTestResults){

    //monitor
    if(expression.equalsIgnoreCase("meta:MonitorStart")){

      long startTime=monitor.getStartTime();

      // Date pattern yyyyMMdd followed directly by HHmmss, both in GMT, giving 14 digits with no
      // separator.
      return(MonitorService.DATEFORMAT.format(startTime)+MonitorService.TIMEFORMAT.format(startTime));

    }
    //InstanceName
    else if(expression.equalsIgnoreCase("meta:InstanceName")){
      return instanceHostName;
    }
    //InstanceHostName
    else if(expression.equalsIgnoreCase("meta:InstanceHostName")){
      return instanceHostName;
    }
    //LogDate
    else if(expression.equalsIgnoreCase("meta:LogDate")){
      return MonitorService.DATEFORMAT.format(timeStamp);
    }
    //LogTime
    else if(expression.equalsIgnoreCase("meta:LogTime")){
      return MonitorService.TIMEFORMAT.format(timeStamp);
    }
    //LogDateTime0
    else if(expression.equalsIgnoreCase("meta:LogDateTime0")){
      return(MonitorService.DATEFORMAT.format(timeStamp)+MonitorService.TIMEFORMAT.format(timeStamp));
    }
    //LogDateTime
    else if(expression.equalsIgnoreCase("meta:LogDateTime")){
      // Same two parts as LogDateTime0 but with a space between them.
      return(MonitorService.DATEFORMAT.format(timeStamp)+" "+MonitorService.TIMEFORMAT.format(timeStamp));
    }
    //ValidTest
    else if(expression.equalsIgnoreCase("meta:ValidTest")){

      // Reflects whether the poll of this host returned results, so a row can record a failed
      // poll.
      if(testResults!=null){
        return "true";
      }
      else{
        return "false";
      }

    }
    //test
    else if(expression.startsWith("test:")){

      if(testResults==null){
        // A null value makes logResults skip this column for this row.
        return null;
      }

      // e.g. "test:ServiceContainer.System.StartTime" looks up the test with that full name.
      String testFullName=expression.substring("test:".length());

      TestResult testResult=findTestResult(testResults,testFullName);

      if(testResult==null){
        Message.printWarning("LogTable","Test '"+testFullName+"' not found in test results");
        return null;
      }

      return(testResult.getTestResult());

    }
    //difftest
    else if(expression.startsWith("difftest:")){

      if(testResults==null){
        return null;
      }

      String testFullName=expression.substring("difftest:".length());

      TestResult testResult=findTestResult(testResults,testFullName);
      TestResult lastTestResult=findTestResult(lastTestResults,testFullName);

      if(testResult==null){
        Message.printWarning("LogTable","Test '"+testFullName+"' not found in test results");
        return null;
      }

      long longValue;
      int intValue;
      float floatValue;
      double doubleValue;

      if(columnTypeName.equalsIgnoreCase("BigInteger")||columnTypeName.equalsIgnoreCase("LongInteger")){

        // With no usable previous results (first poll, restart or earlier failure) the difference
        // is reported as zero rather than the full current value; otherwise e.g. current 150 and
        // previous 120 give "30".
        if(lastTestResult==null){
          return "0";
        }

        longValue=Numbers.getLong(testResult.getTestResult(),0L)-Numbers.getLong(lastTestResult.getTestResult(),0L);

        return(""+longValue);

      }
      else if(columnTypeName.equalsIgnoreCase("Integer")){

        if(lastTestResult==null){
          return "0";
        }

        intValue=Numbers.getInteger(testResult.getTestResult(),0)-Numbers.getInteger(lastTestResult.getTestResult(),
          0);

        return(""+intValue);

      }
      else if(columnTypeName.equalsIgnoreCase("Float")){

        if(lastTestResult==null){
          return "0.0";
        }

        floatValue=Numbers.getFloat(testResult.getTestResult(),0.0f)-Numbers.getFloat(
          lastTestResult.getTestResult(),0.0f);

        return(""+floatValue);

      }
      else if(columnTypeName.equalsIgnoreCase("Double")){

        if(lastTestResult==null){
          return "0.0";
        }

        doubleValue=Numbers.getDouble(testResult.getTestResult(),0.0)-Numbers.getDouble(
          lastTestResult.getTestResult(),0.0);

        return(""+doubleValue);

      }
      else{
        // String and Boolean columns have no difference to compute, so the column is skipped.
        Message.printWarning("LogTable","Invalid value type '"+columnTypeName
          +"' for differential test result");
        return(null);
      }

    }
    //literal
    else if(expression.startsWith("literal:")){
      // The rest of the expression is the value, e.g. "literal:abc" gives "abc".
      return expression.substring("literal:".length());
    }
    //invalid
    else{
      Message.printWarning("LogTable","Invalid column value '"+expression+"' description");
      return null;
    }

  }

  private static boolean isDigit(char ch){

    if((ch>='0')&&(ch<='9')){
      return true;
    }
    else{
      return false;
    }

  }

  //parse the leading number of the string, the first character may be a sign
  private static Integer parseIntegerPrefix(String string){

    if((string==null)||(string.length()==0)){
      return 0;
    }

    int pos;
    // Starts at index 1 so the first character is kept even when it is a sign, then stops at the
    // first non-digit: "-42ms" stops at 3 and yields -42, "12.5" yields 12, and an empty or null
    // string yields 0.
    for(pos=1;(pos<string.length())&&isDigit(string.charAt(pos));pos++){
      continue;
    }

    return(new Integer(Numbers.getInteger(string.substring(0,pos),0)));

  }

  //parse the leading number of the string, the first character may be a sign
  private static Long parseLongPrefix(String string){

    if((string==null)||(string.length()==0)){
      return 0L;
    }

    int pos;
    // Same scan as parseIntegerPrefix, but the prefix is parsed as a long for BIGINT columns.
    for(pos=1;(pos<string.length())&&isDigit(string.charAt(pos));pos++){
      continue;
    }

    return(new Long(Numbers.getLong(string.substring(0,pos),0L)));

  }

  private void logResults(long timeStamp,String instanceHostName,TestResult[]testResults,
    TestResult[]lastTestResults)
    throws Exception{

    String connectionName=config.getChild("ConnectionName").getValue();
    String tableName=config.getChild("TableName").getValue();

    //open the connection
    DatabaseConnection databaseConnection=ConnectionManager.openShared(connectionName);

    //try to get columns
    Column[]columns;

    // The check and the create happen under one lock so two log tables naming the same table
    // cannot both try to create it.
    synchronized(lock){
      //database table does not exist
      if(!SQLUtil.tableExists(databaseConnection,tableName)){

        //create the database table
        createTable(databaseConnection,tableName);

      }
    }

    // Read after any creation; an empty result means the table could not be read and the row is
    // dropped.
    columns=databaseConnection.getColumns(null,null,tableName,null);

    //invalid database.table
    if(columns.length==0){
      Message.print("LogTable","Unable to get columns of table '"+tableName+"' on connection '"+connectionName
        +"'");
      return;
    }

    //build the insert columns, insert values and display message lines
    String columnName;
    String columnType;
    String columnValueString;
    String valueString;
    int columnTypeCode;
    Object valueObject;
    Column column;

    ArrayList<Column>insertColumns=new ArrayList<Column>();
    ArrayList<Object>insertValues=new ArrayList<Object>();

    // Column entries are handled in config order; an entry missing from the table or without a
    // value is skipped with a message and the rest are still inserted.
    for(DataKey child: config.getChildren("Column")){

      //get the column name, type and value
      columnName=child.getChild("ColumnName").getValue();
      columnType=child.getChild("ColumnType").getValue();
      columnValueString=child.getChild("ColumnValue").getValue();

      //find the column
      column=Column.find(columns,columnName);

      if(column==null){

        Message.print("LogTable","Column name '"+columnName+"' not found in log table:");

        for(Column c: columns){
          Message.print("LogTable","Table column "+c);
        }

        continue;

      }

      //get the value
      valueString=resolveColumnValue(columnType,columnValueString,monitor,timeStamp,instanceHostName,
        testResults,lastTestResults);

      //null value
      if(valueString==null){

        Message.print("LogTable","No value for log column '"+columnName+"' : '"+columnValueString+"'");
        continue;

      }

      //convert value
      columnTypeCode=sqlTypeCode(columnType);

      // Integer types keep only the leading number, so "123 ms" becomes 123; FLOAT goes through
      // new Double, which throws on non-numeric text and ends this call; Boolean is true only for
      // "true" ignoring case.
      if(columnTypeCode==Types.BIGINT){
        valueObject=parseLongPrefix(valueString);
      }
      else if(columnTypeCode==Types.INTEGER){
        valueObject=parseIntegerPrefix(valueString);
      }
      else if(columnTypeCode==Types.FLOAT){
        valueObject=new Double(valueString);
      }
      else if(columnTypeCode==Types.BOOLEAN){
        valueObject=valueString.equalsIgnoreCase("true")?Boolean.TRUE:Boolean.FALSE;
      }
      else{
        valueObject=valueString;
      }

      insertColumns.add(column);
      insertValues.add(valueObject);

    }

    //no insert values
    if(insertColumns.size()==0){
      Message.print("LogTable","No log values to insert");
      return;
    }

    //insert values
    synchronized(lock){

      Message.print("LogTable","Inserting "+insertColumns.size()+" log values");
      // All gathered columns go into a single insert, under the shared lock.
      databaseConnection.executeInsert(tableName,insertColumns,insertValues,null,true);

    }

  } // End of logResults

  /**
   * True only when both runs hold the StartTime test with equal values; a different start time
   * means the service restarted, so differences against the old results would mix two runs.
   */
  private static boolean sameStartTime(TestResult[]newResults,TestResult[]lastResults){

    if(newResults==null){
      return false;
    }

    if(lastResults==null){
      return false;
    }

    TestResult result;

    result=findTestResult(newResults,"ServiceContainer.System.StartTime");

    if(result==null){
      return false;
    }

    String newTime=result.getTestResult();

    result=findTestResult(lastResults,"ServiceContainer.System.StartTime");

    if(result==null){
      return false;
    }

    String lastTime=result.getTestResult();

    return lastTime.equals(newTime);

  } // End of sameStartTime

  public final void timerEvent(Timer timer){

    //check timer
    if(timer!=this.timer){
      // Ignores events from any timer other than the one this table started.
      return;
    }

    try{

      long timeStamp=System.currentTimeMillis();

      String serviceName=config.getChild("ServiceName").getValue();
      String serviceHosts=config.getChild("ServiceHosts").getValue();
      // ServicePort is read on each event; a parse failure is caught below and no host is polled
      // this time.
      int servicePort=Integer.parseInt(config.getChild("ServicePort").getValue());
      String testProtocol=config.getChild("TestProtocol").getValue();
      String testregExp=config.getChild("TestMask").getValue();

      Message.print("LogTable","Running tests for service '"+serviceName+"' at "
        +MonitorService.DATEFORMAT.format(timeStamp)+" "+MonitorService.TIMEFORMAT.format(timeStamp));
      Message.print("LogTable","Test protocol is '"+testProtocol+"'");

      //get service hosts
      String[]hostsArray;
      String cluster;
      String container;

      ArrayList<String>hostList=new ArrayList<String>();

      // ServiceHosts is split on ";"; an entry "3dmapping-cluster:c1:k1" expands to the DNS names
      // of the nodes of container k1 in cluster c1, and any other entry, e.g. "hostA", is used as
      // a host name as it stands.
      for(String serviceHost: Strings.split(serviceHosts,";")){

        if(serviceHost.startsWith("3dmapping-cluster:")){

          hostsArray=Strings.split(serviceHost,":");

          cluster=hostsArray[1];
          container=hostsArray[2];

          ClusterDatabase clusterDatabase=new ClusterDatabase(cluster);
          ArrayList<ClusterNode>clusterNodeArray=clusterDatabase.getNodes(container);
          // The cluster database is closed once the node list is read, before the names are used.
          clusterDatabase.close();

          for(ClusterNode clusterNode: clusterNodeArray){
            hostList.add(clusterNode.dnsName);
          }

        }
        else{
          hostList.add(serviceHost);
        }

      } // End of for loop

      //all log hosts
      Message.print("LogTable","Logging "+hostList.size()+" hosts of service '"+serviceName+"'");

      int hostVersion;
      String serviceHostAndPort;
      InetSocketAddress serviceSocketAddress;
      TestResult[]newResults;
      TestResult[]lastResults;

      for(String serviceHost: hostList){

        //get service host and port
        serviceHostAndPort=serviceHost+":"+servicePort;
        Message.print("LogTable","Service host at '"+serviceHostAndPort+"'");

        serviceSocketAddress=new InetSocketAddress(serviceHost,servicePort);

        //check for first timestamp
        hostVersion=knownHosts.contains(serviceHostAndPort)?0:1;

        knownHosts.add(serviceHostAndPort);

        //get last host results
        lastResults=testResultsByHost.get(serviceHostAndPort);

        //get the new host results
        newResults=null;

        try{
          // A failure leaves newResults null; the host is then still logged, with ValidTest false
          // and test columns skipped.
          newResults=RunDiagnostics.runTests(testProtocol,serviceSocketAddress,testregExp);
        }
        catch(Exception e){
          Message.printError("LogTable",e,"Error while getting test results from service instance "
            +serviceSocketAddress);
        }

        //check time stamp
        if(!sameStartTime(newResults,lastResults)){
          // Dropping the previous results makes difftest columns report zero for this poll.
          lastResults=null;
        }

        //log the values
        if(hostVersion==0){
          logResults(timeStamp,serviceHost,newResults,lastResults);
        }
        else{
          Message.print("LogTable","Not logging first test results");
        }

        //save the new host results
        if(newResults!=null){
          testResultsByHost.put(serviceHostAndPort,newResults);
        }

      } // End of for loop

    }
    catch(Exception e){
      // Any exception from one host's logging ends the loop for the remaining hosts; the next
      // timer event starts over with every host.
      Message.printError("LogTable",e,"Error during timer event");
    }

  } // End of timerEvent method

  /**
   * Builds the CREATE TABLE statement from the Column entries in config order, mapping each type
   * through sqlTypeCode and then to the connection's own type name with 250 passed as the size; no
   * required flags or primary key are given.
   */
  private void createTable(DatabaseConnection connect,String tableName){

    String createTableString;

    ArrayList<String>columnNames=new ArrayList<String>();
    ArrayList<String>columnTypes=new ArrayList<String>();
    ArrayList<String>columnRequiredFlags=null;
    ArrayList<String>primaryKeyColumns=null;

    for(DataKey child: config.getChildren("Column")){
      columnNames.add(child.getChild("ColumnName").getValue());
      columnTypes.add(connect.getColumnTypeName(sqlTypeCode(child.getChild("ColumnType").getValue()),250));
    }

    createTableString=connect.getCreateTable(tableName,columnNames,columnTypes,columnRequiredFlags,
      primaryKeyColumns);

    Message.print("LogTable","Creating table '"+tableName+"', statement = '"+createTableString+"'");

    connect.execute(createTableString,true);

  } // End of createTable method

} // End of LogTable class definition
