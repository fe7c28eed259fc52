/*
 * Measures download throughput by repeatedly fetching one URL with an HTTPDownloader until more
 * than 50 MiB has arrived, then printing the elapsed time and the average rate. main reads the
 * 'url' argument, initialises Start, runs doSpeedTest and exits with 0, 1 or 2.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.Properties;

/**
 * Network speed test tool without using any context, using directly HTTPDownloader
 *
 */
public final class SpeedTest2 {

   public static void doSpeedTest(String url) throws Exception{

      HTTPDownloader downloader = new HTTPDownloader();
      long sizeTotal = 0;
      double startTime = Times.currentTime();
      int packetTotal = 0;
      // Each pass is a full GET of the URL as a byte array. The test is after the body, so at
      // least one download always happens and the loop stops only once the total exceeds
      // 52,428,800 bytes: with a 10 MiB body, five passes give exactly 52,428,800, so a sixth runs
      // and the total is 60 MiB.
      do{
         Message.print("SpeedTest2","Download test "+(packetTotal+1));
         byte []content = (byte[])downloader.download("GET",url,new Properties(),null,new Properties(),"BYTES");
         Message.print("SpeedTest2","Download size "+content.length);
         sizeTotal += content.length;
         packetTotal++;
      }while(sizeTotal <= 50*1024*1024);

      double endTime = Times.currentTime();
      Message.print("SpeedTest2","Finished speed test");
      Message.print("SpeedTest2","Downloaded "+packetTotal+" packets with total size "+sizeTotal+" in "+Numbers.doubleToString(endTime-startTime,2)+" seconds");
      // Bytes are turned into MiB and divided by the elapsed time, e.g. 60 MiB over 12.0 gives
      // 5.00 MB/sec.
      Message.print("SpeedTest2","Download speed: "+Numbers.doubleToString((sizeTotal/1024.0/1024.0)/(endTime-startTime),2)+" MB/sec");

   }

   public static void main(String []args){
      try{
         Arguments arguments = new Arguments(args);
         Start.init(arguments);
         Message.print("SpeedTest2", "Speedtest2");
         String url = arguments.getValue("url");
         if( url == null ){
            Message.printError("SpeedTest2","Missing argument 'url'");
            // Exit code 2 marks the missing argument, apart from the 1 used for exceptions.
            System.exit(2);
         }
         Message.print("SpeedTest2","URL is '"+url+"'");
         doSpeedTest(url);
         Message.print("SpeedTest2", "Done");
         Start.exit(0);
      }catch(Exception e){
         Message.printError("SpeedTest2",e,"Error while testing");
         Start.exit(1);
      }
   }
}
