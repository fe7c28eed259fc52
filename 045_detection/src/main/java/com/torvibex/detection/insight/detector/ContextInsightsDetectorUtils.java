/*
 * Scans detector folders on disk and builds ContextInsightsDetector objects from their
 * metadata.xml, labels.xml and orbit.ini files. It also manages the files around a detection job:
 * labels XML, the display name, the .oci properties file describing a job, and numbered job
 * directories. readDetectors is the entry point for scanning. It calls collectDetectors, which
 * keeps only subdirectories holding a .pb file and then attaches whatever metadata, labels and
 * display name it can parse. Most methods catch their own exceptions, log them through Message,
 * and return an empty list, null or false instead of throwing.
 */
package com.torvibex.detection.insight.detector;

import com.torvibex.detection.insight.InsightDetectionFileNames;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.detection.insight.detector.model.ContextInsightsLabel;
import com.torvibex.detection.insight.detector.model.ContextInsightsMetadata;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ContextInsightsDetectorUtils
{
  /**
   * Expects a root element with Label children, each having an id attribute and a Name child; for
   * example <Label id="3"><Name>car</Name></Label> gives label 3 named car. Entries without a
   * usable id or without a Name are skipped with a warning. Cancelling keeps the labels read so
   * far, and any exception yields an empty list.
   */
  private static ArrayList<ContextInsightsLabel> readLabelsFromFile(
      String xml_filepath, ProgressMonitor pm)
  {
    ArrayList<ContextInsightsLabel> labels=new ArrayList<ContextInsightsLabel>();
    try
    {
      Message.print("ContextInsightsDetectorUtils", "Reading xml document '"
          + xml_filepath + "'");

      Document doc=XMLDocuments.readDocument(xml_filepath);
      if(doc==null)
        return labels;

      Element root=XMLDocuments.getDocumentElement(doc);
      if(root==null)
        return labels;

      Element[] elts=XMLDocuments.getChildren2(root,"Label");
      int total=elts.length;
      if(pm!=null)
        pm.newTask("Read labels", 0.0, total);

      Element elt;
      String tmp;
      int id;
      String name;
      for(int i=0;i<total;++i)
      {
        // The position is zero-based while the message counts from 1, so the first of 12 labels
        // shows "Read labels 1/12".
        if(pm!=null)
          pm.positionWithMessage(i,"Read labels "+(i+1)+"/" + total);
        if(pm!=null&&pm.shouldCancel())
          break;

        elt=elts[i];

        tmp=elt.getAttribute("id");
        if(tmp==null)
        {
          Message.printWarning("ContextInsightsDetectorUtils", "No label id found!");
          continue;
        }

        // Any id that Numbers.getInteger resolves below zero, including its -1 default, is
        // skipped.
        id=Numbers.getInteger(tmp,-1);
        if(id<0)
        {
          Message.printWarning("ContextInsightsDetectorUtils","Wrong label id '"+tmp+"'!");
          continue;
        }

        name=XMLDocuments.getChildValue(elt,"Name",null);
        if(name==null)
        {
          Message.printWarning("ContextInsightsDetectorUtils", "No label name found!");
          continue;
        }

        labels.add(new ContextInsightsLabel(id,name));
      }
      Message.print("ContextInsightsDetectorUtils", "Number of labels = "
          + labels.size());
    }
    catch (Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,
          "Error while get the context insights labels.");
      return new ArrayList<ContextInsightsLabel>();
    }
    return labels;
  }

  /**
   * Writes the same layout that readLabels parses: a Labels root with one Label per entry, id as
   * an attribute and Name as a child element. Errors, including a null list, are only logged, so
   * the caller gets no failure signal.
   */
  public static void writeLabels(String labelsFilepath,
      ArrayList<ContextInsightsLabel> labels, ProgressMonitor pm)
  {
    try
    {
      Document doc1=XMLDocuments.newDocument();
      Element root1=XMLDocuments.appendElement(doc1, "Labels", null);
      int count=labels.size();
      ContextInsightsLabel label;
      Element elt;
      for (int i = 0; i < count; ++i)
      {
        label = labels.get(i);
        elt = XMLDocuments.appendElement(root1, "Label", null);
        elt.setAttribute("id", "" + label.getId());
        XMLDocuments.appendElement(elt, "Name", label.getName());
      }
      XMLDocuments.writeDocument(doc1, labelsFilepath, true);
    }
    catch(Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e, "Error while write labels to xml file.");
    }
  }

  /**
   * TaskType and SubTaskType are mandatory, and if either is absent the method returns null. Every
   * other field is optional and may be set to null. Parse errors are logged and also return null,
   * so callers treat null as no usable metadata.
   */
  private static ContextInsightsMetadata readMetadata(String xml_filepath)
  {
    try
    {
      Message.print("ContextInsightsDetectorUtils", "Reading xml document '"
          + xml_filepath + "'");

      Document doc=XMLDocuments.readDocument(xml_filepath);
      if(doc==null)
        return null;

      Element root=XMLDocuments.getDocumentElement(doc);
      if(root==null)
        return null;

      String taskType = XMLDocuments.getChildValue(root, "TaskType", null);
      if (taskType == null)
      {
        Message.printWarning("ContextInsightsDetectorUtils", "No TaskType found!");
        return null;
      }

      String subTaskType = XMLDocuments.getChildValue(root, "SubTaskType",null);
      if (subTaskType == null)
      {
        Message.printWarning("ContextInsightsDetectorUtils", "No SubTaskType found!");
        return null;
      }

      Message.print("ContextInsightsDetectorUtils", "We have detector with task type = "
          + taskType + "/" + subTaskType);

      ContextInsightsMetadata meta=new ContextInsightsMetadata(taskType,subTaskType);
      meta.setDateTime(XMLDocuments.getChildValue(root,"DateTime",null));
      meta.setVersion(XMLDocuments.getChildValue(root,"Version",null));
      meta.setComments(XMLDocuments.getChildValue(root,"Comments",null));
      meta.setModel(XMLDocuments.getChildValue(root,"Model",null));
      meta.setModelVersion(XMLDocuments.getChildValue(root,"ModelVersion",null));

      // Each Feature child's text becomes one feature, in document order.
      Element features=XMLDocuments.getChildElement(root,"Features");
      if(features!=null)
      {
        Element[] elts=XMLDocuments.getChildren2(features,"Feature");
        for(int i=0;i<elts.length;++i)
          meta.addFeature(elts[i].getTextContent());
      }
      Element parameters2d=XMLDocuments.getChildElement(root,"Parameters2D");
      if(parameters2d!=null)
      {
        // Children are stored by tag name and text content, for example <Threshold>0.5</Threshold>
        // adds Threshold=0.5.
        Element[] elts = XMLDocuments.getChildren2(parameters2d, null);
        Element elt;
        for (int i = 0; i < elts.length; ++i)
        {
          elt=elts[i];
          meta.addParameter2D(elt.getTagName(),elt.getTextContent());
        }
      }
      Element parameters3d=XMLDocuments.getChildElement(root,"Parameters3D");
      if(parameters3d!=null)
      {
        Element[] elts = XMLDocuments.getChildren2(parameters3d, null);
        Element elt;
        String tagname;
        String value;
        for (int i = 0; i < elts.length; ++i)
        {
          elt=elts[i];
          tagname=elt.getTagName();
          value=null;
          // Scales is the one structured 3D parameter: its Scale children are joined with
          // semicolons, so <Scale>1</Scale><Scale>2</Scale> is stored as "1;2". With no Scale
          // children the value stays null.
          if(tagname.equals("Scales"))
          {
            Element[] scales = XMLDocuments.getChildren2(elt, "Scale");
            String scale;
            for(int j=0;j<scales.length;++j)
            {
              scale = scales[j].getTextContent();
              if(value==null)
                value=scale;
              else
                value+=";"+scale;
            }
          }
          else
          {
            value=elt.getTextContent();
          }
          meta.addParameter3D(tagname,value);
        }
      }
      Element remapping=XMLDocuments.getChildElement(root,"Remapping");
      if(remapping!=null)
      {
        // Entries missing either Source or Target are dropped without a warning.
        Element[] elts = XMLDocuments.getChildren2(remapping, "Entry");
        Element elt;
        String source;
        String target;
        for (int i = 0; i < elts.length; ++i)
        {
          elt=elts[i];
          source=XMLDocuments.getChildValue(elt,"Source",null);
          target = XMLDocuments.getChildValue(elt, "Target", null);
          if(source!=null&&target!=null)
            meta.addRemapping(source,target);
        }
      }
      return meta;
    }
    catch (Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e, "Error while get context insights metadata.");
    }
    return null;
  }

  /**
   * Only regular files directly inside the directory count, and the extension is compared
   * case-insensitively, so model.PB matches but a .pb in a subfolder does not.
   */
  private static boolean containsPbFile(File directory)
  {
    File[] files=directory.listFiles();
    File file;
    for(int i=0;i<files.length;++i)
    {
      file=files[i];
      if(file.isFile())
      {
        if(Files.getExtension(file.getPath()).equalsIgnoreCase("pb"))
          return true;
      }
    }
    return false;
  }

  /**
   * Scans only the immediate subdirectories of dirLocation. Each one with a .pb file becomes one
   * detector keyed by its path, even when metadata.xml, labels.xml or orbit.ini are missing or
   * unreadable. A null location adds nothing.
   */
  private static void collectDetectors(String dirLocation,
      ArrayList<ContextInsightsDetector> alist) throws Exception
  {
    if(dirLocation==null)
      return;
    File f1=new File(dirLocation);
    File[] files1=f1.listFiles();
    File f2,f3;
    ContextInsightsDetector detector;
    ContextInsightsMetadata metadata;
    ArrayList<ContextInsightsLabel> labels;
    Properties properties;
    Object obj;
    String displayName;
    for(int i=0;i<files1.length;++i)
    {
      f2=files1[i];
      if (f2.isDirectory())
      {
        if(!containsPbFile(f2))
          continue;
        detector = new ContextInsightsDetector(f2.getPath());

        f3 = new File(f2,InsightDetectionFileNames.METADATA_XML_FILENAME);
        if (f3.exists())
        {
          metadata = readMetadata(f3.getPath());
          // Unparseable metadata is left out rather than stopping the scan.
          if (metadata != null)
            detector.addMetadata(metadata);
        }

        f3 = new File(f2,InsightDetectionFileNames.LABELS_XML_FILENAME);
        if (f3.exists())
        {
          labels = readLabelsFromFile(f3.getPath(),null);
          // Labels are read without a progress monitor, and a failed read attaches an empty list.
          detector.addLabels(labels);
        }

        f3=new File(f2,InsightDetectionFileNames.ORBIT_INI_FILENAME);
        if(f3.exists())
        {
          properties=Resources.getProperties(f3.getPath());
          if(properties!=null)
          {
            obj=properties.get("DisplayName");
            if(obj!=null)
            {
              displayName=(String)obj;
              // A blank or whitespace-only DisplayName is ignored, leaving the display name unset
              // here.
              if(displayName.trim().length()>0)
                detector.setDisplayName(displayName);
            }
          }
        }
        alist.add(detector);
      }
    }
  }

  /**
   * Never throws and never returns null; if scanning fails partway, the detectors collected before
   * the failure are still returned.
   */
  public static ArrayList<ContextInsightsDetector> readDetectors(String
      contextInsightsDetectorsDirLocation)
  {
    Message.print("ContextInsightsDetectorUtils","Try to read context insights "+
        "detectors from location '"+contextInsightsDetectorsDirLocation+"'");
    ArrayList<ContextInsightsDetector> detectors=new ArrayList<ContextInsightsDetector>();
    try
    {
      collectDetectors(contextInsightsDetectorsDirLocation, detectors);
    }
    catch(Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,
          "Error while reading the context insights detectors");
    }
    Message.print("ContextInsightsDetectorUtils",
        "Number of context insights detectors = " + detectors.size());
    return detectors;
  }

  public static ArrayList<ContextInsightsLabel> readLabels(String xml_filepath, ProgressMonitor pm)
  {
    return readLabelsFromFile(xml_filepath, pm);
  }

  /**
   * Rewrites orbit.ini while keeping its other existing properties. A null name is stored as an
   * empty string, which collectDetectors then ignores as blank. Returns false for a null directory
   * or any read or write error.
   */
  public static boolean writeDisplayName(File dir, String name)
  {
    if(dir==null)
      return false;
    try
    {
      Message.print("ContextInsightsDetectorUtils", "Write new display name " + name
          + " to '" + dir + "'");
      File ini=new File(dir,InsightDetectionFileNames.ORBIT_INI_FILENAME);
      Properties props;
      if(ini.exists())
      {
        props=Resources.getProperties(ini.getPath());
        props.setProperty("DisplayName",name==null?"":name);
      }
      else
      {
        props=new Properties();
        props.setProperty("DisplayName",name==null?"":name);
      }
      Resources.setProperties(ini.getPath(),props,null);
      return true;
    }
    catch(Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,"Error while write the display name.");
    }
    return false;
  }

  /**
   * Maps a job type to the file its output is expected in under outputDir; the orthophoto job
   * types, unknown types and null inputs give null.
   */
  public static File getResultFile(String jobType,File outputDir)
  {
    if(jobType==null||outputDir==null)
      return null;
    if(jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT))
    {
      return new File(outputDir,InsightDetectionFileNames.OBJECTS_2D_XML_FILENAME);
    }
    else if(jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION))
    {
      return new File(outputDir, InsightDetectionFileNames.SEGMENTATION_2D_XML_FILENAME);
    }
    else if(jobType.equals(InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION))
    {
      return new File(outputDir,InsightDetectionFileNames.INSIGHTS_SEGMENTED_POINT_CLOUD_FILENAME);
    }
    return null;
  }

  /**
   * These accessors read the keys written by getOciProperties and return null when a key is
   * absent.
   */
  public static String getJobType(Properties props)
  {
    return props.getProperty("job_type",null);
  }

  public static String getDetectorLocation(Properties props)
  {
    return props.getProperty("detector_location",null);
  }

  public static String getOmrFileName(Properties props)
  {
    return props.getProperty("omr_filename",null);
  }

  public static String getOpcFileName(Properties props)
  {
    return props.getProperty("opc_filename", null);
  }

  public static String getTargetLocation(Properties props)
  {
    return props.getProperty("target_location", null);
  }

  /**
   * jobType and detectorLocation are always set, so a null for either makes Properties.setProperty
   * throw. The other three keys are written only when non-null, which lets the accessors report
   * them as absent.
   */
  public static Properties getOciProperties(String jobType, String detectorLocation,
      String omrFileName, String opcFileName, String targetLocation)
  {
    Properties props=new Properties();
    props.setProperty("job_type",jobType);
    props.setProperty("detector_location", detectorLocation);
    if(omrFileName!=null)
      props.setProperty("omr_filename",omrFileName);
    if(opcFileName!=null)
      props.setProperty("opc_filename", opcFileName);
    if(targetLocation!=null)
      props.setProperty("target_location", targetLocation);
    return props;
  }

  /**
   * Each job directory has one .oci file with this fixed name, used by both createOciFile and
   * getDetectorNameFromOciFile.
   */
  private static File getOciFile(File dir)
  {
    return new File(dir,"Orbit.ContextInsights.oci");
  }

  /**
   * Writes props to dir's .oci file; returns false for null arguments or a write error.
   */
  public static boolean createOciFile(File dir, Properties props)
  {
    if(dir==null||props==null)
      return false;
    try
    {
      File oci = getOciFile(dir);
      Resources.setProperties(oci.getPath(), props, null);
      return true;
    }
    catch (Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,"Error while create oci file.");
    }
    return false;
  }

  /**
   * Unlike the other oci helpers, this takes the file path directly; it returns null for a null
   * path or a read error.
   */
  public static Properties getPropertiesWithOciFile(String fileLocation)
  {
    if(fileLocation==null)
      return null;
    try
    {
      Properties props = Resources.getProperties(fileLocation);
      return props;
    }
    catch (Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,
          "Error while get properties with oci file.");
    }
    return null;
  }

  /**
   * The detector name is the last path element of detector_location, so "/models/roads" gives
   * "roads". A missing file, a missing key or a blank location returns null.
   */
  public static String getDetectorNameFromOciFile(File dir)
  {
    if(dir==null)
      return null;
    try
    {
      File oci = getOciFile(dir);
      if (!oci.exists())
        return null;
      Properties props=Resources.getProperties(oci.getPath());
      if(props==null)
        return null;
      String detectorLocation = getDetectorLocation(props);
      if(detectorLocation==null||detectorLocation.trim().length()==0)
        return null;
      return new File(detectorLocation).getName();
    }
    catch (Exception e)
    {
      Message.printError("ContextInsightsDetectorUtils", e,
          "Error while get detector name from oci file.");
    }
    return null;
  }

  /**
   * Picks the first name from contextinsights_job_01 upward that no directory in
   * jobParentDirectory already uses, and creates it. Counts below 10 are zero-padded to two digits
   * (7 gives _07), and later ones are not (_23). When every tried name is taken, or mkdir fails,
   * an error dialog is shown and null is returned.
   */
  public static File createJobDirectory(File jobParentDirectory, String jobName)
  {
    String dirPrefix="contextinsights_job_";
    File dir;
    String name;
    File tmp;
    boolean ok=false;
    File parentDir=jobParentDirectory;
    // Each candidate name is checked against this one listing.
    File[] files1=parentDir.listFiles();
    String zeros="0";
    int count=1;
    name=dirPrefix+zeros+(count);
    // find the first free numbered job directory name
    while(true)
    {
      ok = false;
      for (int i = 0; i < files1.length; ++i)
      {
        tmp = files1[i];
        if (!tmp.isDirectory())
          continue;
        if (tmp.getName().equals(name))
        {
          ok = true;
          break;
        }
      }
      if(!ok)
      {
        dir = new File(parentDir.getPath() + "/" + name);
        break;
      }
      ++count;
      // count reaches 100 only after _99 was found taken, so at most 99 job directories can be
      // created.
      if(count==100)
      {
        dir=null;
        break;
      }
      else if(count>=10)
      {
        zeros="";
        name=dirPrefix+zeros+(count);
      }
      else
      {
        zeros="0";
        name=dirPrefix+zeros+(count);
      }
    }
    if(dir==null)
    {
      Message.printError("ContextInsightsDetectorUtils", "Number of 'job' directory can not be larger than 100 (" + jobName+ ").");
      MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.job.error.dialog.message1","Number of 'job' directory can not be larger than 100."), jobName);
      return null;
    }
    // If mkdir fails, for example because the parent is not writable, the method takes the same
    // error path as an exhausted count.
    ok=dir.mkdir();
    if(!ok)
      dir=null;
    if(dir==null)
    {
      Message.printError("ContextInsightsDetectorUtils", "Error while create 'job' directory (" + jobName + ")!");
      MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.manage.job.error.dialog.message2","Error while create 'job' directory!"), jobName);
      return null;
    }
    return dir;
  }
}
