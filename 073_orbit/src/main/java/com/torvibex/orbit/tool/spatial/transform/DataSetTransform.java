/*
 * Command-line tool that reads a parameter file of one or more transformation entries, turns them
 * into a coordinate transform, and writes a source dataset through that transform into a target
 * dataset. main checks the source, target and parameters arguments and calls
 * readTransformationFile, which builds an AffineTransform2D, CTransform3D or CRSTransform for each
 * entry and chains several entries in a CombinedTransform. main then passes that transform to
 * transform, which opens both datasets through one client, wraps the source in a
 * TransformedDataSet, stores it into the target and logs the object counts. writeFileTransform3D
 * goes the other way, writing a Transform3D as a single 3DTransform entry in the key layout that
 * readTransformationFile reads.
 */
package com.torvibex.orbit.tool.spatial.transform;

import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CTransform3D;
import com.torvibex.orbit.core.coordinate.transform.CombinedTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.transform.TransformedDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;

/** 
 * Transforms a dataset by a given coordinate transform.
 *
*/

public final class DataSetTransform {
    
    /**
     * Reads a coordinate transform based on a transformation file.
     * @param dataKeyFileName Path name of the file.
     * @throws Exception Parsing error.
     */

    public static CoordinateTransform readTransformationFile (

        String dataKeyFileName) throws Exception {

        // An unnamed root collects the top-level keys read from the file so that getChild can find
        // "Transformations" among them; the file name is passed both as the path and as the second
        // argument to readFromFile.
        DataKey fileRoot = new DataKey ("", "");
        fileRoot.addChildren (DataKeyStore.getReadInstance (
            dataKeyFileName).readFromFile (
            dataKeyFileName, dataKeyFileName));
        // Entries are handled in file order, and that order is kept in the CombinedTransform built
        // at the end.
        DataKey transformationsRoot = fileRoot.getChild ("Transformations");
        DataKey[] transformationKeys = transformationsRoot.getChildren (
            "Transformation");
        
        // One slot per Transformation entry; the loop fills each slot or throws, so no slot is
        // left unset when the method returns.
        CoordinateTransform[] transforms = new CoordinateTransform[
            transformationKeys.length];

        for (int i = 0; i < transformationKeys.length; i ++) {

            DataKey transformation = transformationKeys[i];
            // Type is compared ignoring case, so "affinetransform" also selects the affine branch;
            // any value that matches no branch ends in the RuntimeException at the final else.
            String type = transformation.getChild ("Type").getValue ();

            CoordinateTransform transform;

            if (type.equalsIgnoreCase ("AffineTransform")) {

                Message.print ("DataSetTransform",
                    "Applying affine transform");
                    
                // Missing keys fall back to identity values (scales 1.0, shears and translations
                // 0.0); a value that is not a number makes Double.parseDouble throw
                // NumberFormatException, which leaves the method.
                double scaleX = Double.parseDouble (transformation.getChildValue (
                    "ScaleX", "1.0"));
                double scaleY = Double.parseDouble (transformation.getChildValue (
                    "ScaleY", "1.0"));
                double shearX = Double.parseDouble (transformation.getChildValue (
                    "ShearX", "0.0"));
                double shearY = Double.parseDouble (transformation.getChildValue (
                    "ShearY", "0.0"));
                double translationX = Double.parseDouble (transformation.getChildValue (
                    "TranslationX", "0.0"));
                double translationY = Double.parseDouble (transformation.getChildValue (
                    "TranslationY", "0.0"));
                    
                // Arguments are passed row by row: the x row (scaleX, shearX, translationX), then
                // the y row (shearY, scaleY, translationY), with null as the last argument.
                AffineTransform2D affineTransform = new AffineTransform2D (
                    scaleX, shearX, translationX,
                    shearY, scaleY, translationY, null);
                Message.print ("DataSetTransform",
                    "Affine transform is " + affineTransform);

                transform = affineTransform;
                    
            } else if (type.equalsIgnoreCase ("3DTransform")) {
                
                Message.print ("DataSetTransform",
                    "Applying 3D transform");
                    
                // Source point of the 3D transform; each coordinate defaults to 0.0.
                double x0 = Double.parseDouble (transformation.getChildValue (
                    "SourceX0", "0.0"));
                double y0 = Double.parseDouble (transformation.getChildValue (
                    "SourceY0", "0.0"));
                double z0 = Double.parseDouble (transformation.getChildValue (
                    "SourceZ0", "0.0"));
                    
               Message.print ("DataSetTransform", "Source x0 " + x0);
               Message.print ("DataSetTransform", "Source y0 " + y0);
               Message.print ("DataSetTransform", "Source z0 " + z0);
                
                // Matrix entries default to the identity (1.0 on the diagonal, 0.0 elsewhere), so
                // an entry that gives only a Type yields an identity rotation.
                double m00 = Double.parseDouble (transformation.getChildValue (
                    "RotationM00", "1.0"));
                double m01 = Double.parseDouble (transformation.getChildValue (
                    "RotationM01", "0.0"));
                double m02 = Double.parseDouble (transformation.getChildValue (
                    "RotationM02", "0.0"));

                double m10 = Double.parseDouble (transformation.getChildValue (
                    "RotationM10", "0.0"));
                double m11 = Double.parseDouble (transformation.getChildValue (
                    "RotationM11", "1.0"));
                double m12 = Double.parseDouble (transformation.getChildValue (
                    "RotationM12", "0.0"));

                double m20 = Double.parseDouble (transformation.getChildValue (
                    "RotationM20", "0.0"));
                double m21 = Double.parseDouble (transformation.getChildValue (
                    "RotationM21", "0.0"));
                double m22 = Double.parseDouble (transformation.getChildValue (
                    "RotationM22", "1.0"));
                    
                    Message.print ("DataSetTransform",
                        "Rotation matric:");
                    // Matrix built row by row from m00 to m22; print writes it out for the run
                    // log.
                    Rotation3D m = new Rotation3D (
                        m00, m01, m02, m10, m11, m12, m20, m21, m22);
                    m.print ();
                    
                // Target point of the 3D transform; writeFileTransform3D stores the translation
                // column of a Transform3D under these same keys.
                double x1 = Double.parseDouble (transformation.getChildValue (
                    "TargetX0", "0.0"));
                double y1 = Double.parseDouble (transformation.getChildValue (
                    "TargetY0", "0.0"));
                double z1 = Double.parseDouble (transformation.getChildValue (
                    "TargetZ0", "0.0"));
                    
               Message.print ("DataSetTransform", "Target x0 " + x1);
               Message.print ("DataSetTransform", "Target y0 " + y1);
               Message.print ("DataSetTransform", "Target z0 " + z1);
                    
                // Source point, matrix and target point come straight from the file, unlike the
                // 3DRotation branch, which derives both points from a centre and a translation.
                CTransform3D cTransform3D = new CTransform3D (
                    new OPoint3D (x0, y0, z0, false),
                    m,
                    new OPoint3D (x1, y1, z1, false)
                    );
                Message.print ("DataSetTransform",
                    "3D transform is " + cTransform3D);
                
                 transform = cTransform3D;
            
            } else if (type.equalsIgnoreCase ("3DRotation")) {
                
                Message.print ("DataSetTransform",
                    "Applying 3D rotation");
                    
                // In this branch RotationX/Y/Z give the centre of rotation, not angles; the angles
                // come from RotationOmega, RotationPhi and RotationKappa below.
                double x0 = Double.parseDouble (transformation.getChildValue (
                    "RotationX", "0.0"));
                double y0 = Double.parseDouble (transformation.getChildValue (
                    "RotationY", "0.0"));
                double z0 = Double.parseDouble (transformation.getChildValue (
                    "RotationZ", "0.0"));
                    
               Message.print ("DataSetTransform", "rx0 " + x0);
               Message.print ("DataSetTransform", "ry0 " + y0);
               Message.print ("DataSetTransform", "rz0 " + z0);
                
                // Angles are read as degrees, matching the "(deg)" log lines, and are handed as
                // they stand to Rotation3D.getRotationX/Y/Z.
                double x0Degrees = Double.parseDouble (transformation.getChildValue (
                    "RotationOmega", "0.0"));
                double y0Degrees = Double.parseDouble (transformation.getChildValue (
                    "RotationPhi", "0.0"));
                double z0Degrees = Double.parseDouble (transformation.getChildValue (
                    "RotationKappa", "0.0"));

               Message.print ("DataSetTransform", "rotationX "
                   + x0Degrees + " (deg)");
               Message.print ("DataSetTransform", "rotationY "
                   + y0Degrees + " (deg)");
               Message.print ("DataSetTransform", "rotationZ "
                   + z0Degrees + " (deg)");
                
                // The matrix is multiplied by the kappa rotation about Z, then phi about Y, then
                // omega about X; since rotations do not commute, reordering these calls gives a
                // different matrix.
                Rotation3D m = Rotation3D.create ();
                m.mul (Rotation3D.getRotationZ (z0Degrees));
                m.mul (Rotation3D.getRotationY (y0Degrees));
                m.mul (Rotation3D.getRotationX (x0Degrees));
                    
                // The translation is added to the centre in the target point; for example centre
                // (10, 0, 0) and translation (1, 2, 3) give source point (-10, 0, 0) and target
                // point (11, 2, 3).
                double x1 = Double.parseDouble (transformation.getChildValue (
                    "TranslationX", "0.0"));
                double y1 = Double.parseDouble (transformation.getChildValue (
                    "TranslationY", "0.0"));
                double z1 = Double.parseDouble (transformation.getChildValue (
                    "TranslationZ", "0.0"));
                    
               Message.print ("DataSetTransform", "tx0 " + x1);
               Message.print ("DataSetTransform", "ty0 " + y1);
               Message.print ("DataSetTransform", "tz0 " + z1);
                    
                // Rotate about the rotation centre, then translate.
                CTransform3D cTransform3D = new CTransform3D (
                    new OPoint3D (
                        -x0,
                        -y0,
                        -z0,
                        false),
                    m,
                    new OPoint3D (
                        x0 + x1,
                        y0 + y1,
                        z0 + z1,
                        false));
                Message.print ("DataSetTransform",
                    "3D rotation is " + cTransform3D);
                
                 transform = cTransform3D;
            
            } else if (type.equalsIgnoreCase ("CRSTransform")) {

                Message.print ("DataSetTransform", "Applying CRS transform");

                // Unlike the numeric keys, SourceCRS and TargetCRS have no defaults; their string
                // values are passed unchanged to CRSTransform.
                String sourceCRS = transformation.getChild ("SourceCRS").getValue ();
                String targetCRS = transformation.getChild ("TargetCRS").getValue ();

                CRSTransform crsTransform = new CRSTransform (
                    sourceCRS, targetCRS);
                Message.print ("DataSetTransform", "CRS transform from '"
                     + sourceCRS + "' to '" + targetCRS + "'");

                transform = crsTransform;

            } else throw new RuntimeException ("DataSetTransform : Unknown dataset transform type '" + type + "'");

            transforms[i] = transform;
            
        }
        
        // No entries gives null, which main then passes on to transform; a single entry is
        // returned as it is; two or more are wrapped in a CombinedTransform in file order.
        if (transforms.length == 0) return null;
        else if (transforms.length == 1) return transforms[0];
        else return new CombinedTransform (transforms);
        
     }
     
     /**
      * Outputs a Transform3D to a file.
      * @param parametersFile Path name.
      * @throws Exception IO exception.
      */

    public static void writeFileTransform3D (

        String parametersFile,
        Transform3D tm
        
        ) throws Exception {

        // Builds the same tree readTransformationFile expects: a Transformations key holding one
        // Transformation entry whose Type is 3DTransform.
        DataKey transformationsRoot = new DataKey (
            "Transformations", "");
        DataKey transformation;
        transformation = transformationsRoot.addChild (
            new DataKey ("Transformation", ""));
        transformation.addChild (new DataKey (
            "Type", "3DTransform"));
        // The source point is written as zero, so the whole offset lies in the target point, taken
        // from column 3 of tm.
        transformation.addChild (new DataKey (
            "SourceX0", "0.0"));
        transformation.addChild (new DataKey (
            "SourceY0", "0.0"));
        transformation.addChild (new DataKey (
            "SourceZ0", "0.0"));
        // The upper-left 3×3 block of tm becomes RotationMij, with i the row and j the column;
        // each double is turned into text by string concatenation, a form Double.parseDouble reads
        // back.
        transformation.addChild (new DataKey (
            "RotationM00", (tm.getElement (0, 0)) + ""));
        transformation.addChild (new DataKey (
            "RotationM01", (tm.getElement (0, 1)) + ""));
        transformation.addChild (new DataKey (
            "RotationM02", (tm.getElement (0, 2)) + ""));
        transformation.addChild (new DataKey (
            "RotationM10", (tm.getElement (1, 0)) + ""));
        transformation.addChild (new DataKey (
            "RotationM11", (tm.getElement (1, 1)) + ""));
        transformation.addChild (new DataKey (
            "RotationM12", (tm.getElement (1, 2)) + ""));
        transformation.addChild (new DataKey (
            "RotationM20", (tm.getElement (2, 0)) + ""));
        transformation.addChild (new DataKey (
            "RotationM21", (tm.getElement (2, 1)) + ""));
        transformation.addChild (new DataKey (
            "RotationM22", (tm.getElement (2, 2)) + ""));
        // Rows 0 to 2 of column 3 hold the translation part and are stored as the target point.
        transformation.addChild (new DataKey (
            "TargetX0", (tm.getElement (0, 3)) + ""));
        transformation.addChild (new DataKey (
            "TargetY0", (tm.getElement (1, 3)) + ""));
        transformation.addChild (new DataKey (
            "TargetZ0", (tm.getElement (2, 3)) + ""));

        // The tree is written as one top-level key; as in the read path, the file name is passed
        // both as path and as the second argument.
        DataKey[] dataKeys = {transformationsRoot};

        DataKeyStore.getWriteInstance (
            parametersFile).writeToFile (parametersFile, parametersFile,
            dataKeys);
        
    }
     
     /**
      * Both dataset names must already be openable through the client, because the target is
      * opened rather than created; its content is replaced by the transformed source.
      */
     public static void transform (

         String sourceName,
         String targetName,
         CoordinateTransform transform
         
         ) throws Exception {

        // The client is opened before any dataset is requested, and it is closed only at the very
        // end of the method.
        I_OrbitClient client = OrbitClientFactory.create();
        client.open ();

        I_DataSet sourceDataSet = client.openDataSet (
            sourceName);
        DataSet targetDataSet = client.openDataSet (
            targetName);

        Message.print ("DataSetTransform",
            "Applying dataset transformation");
        // The TransformedDataSet wraps the source with the transform; the transformed content is
        // written only when setContent copies it into the target below.
        DataSet transformedDataSet = new TransformedDataSet (
            sourceDataSet,
            transform);

        Message.print ("DataSetTransform",
            "Saving target dataset");

        // Save the result.

        targetDataSet.setContent (transformedDataSet,
            false, new StatusList ());
            
        Message.print ("DataSetTransform",
            "Saved target dataset");

        // Get some infos.

        client.closeDataSet (targetDataSet.getDataSetName ());
        // The target is closed after saving and opened again by name, so its object count is read
        // from the reopened dataset.
        targetDataSet = client.openDataSet (targetName);

        // The source count comes from the transformed wrapper and the target count from the
        // reopened target, so the log line lets the two be compared.
        long sourceObjectCount = transformedDataSet.getObjectCount ();
        long targetObjectCount = targetDataSet.getObjectCount ();

        client.closeDataSet (targetDataSet.getDataSetName ());

        // Create a log file.

        BufferedWriter writer = new BufferedWriter (
            new TrackedFileWriter (Files.replaceExtension (targetName, "log")));
        // The log file is named by passing the target name and "log" to Files.replaceExtension;
        // the writer holds this single line.
        writer.write ("Object count: source is "
            + sourceObjectCount + ", target is "
            + targetObjectCount);
        writer.close ();
        
        // Closing the transformed dataset and then the client ends the session that was opened at
        // the start of the method.
        client.closeDataSet (transformedDataSet.getDataSetName ());
        client.close ();
        
     }

    /**
     * Exit codes: 2 for a missing argument, 1 for any exception, 0 on success.
     */
    public static void main (String args[]) {
        
        try {

            // Prints a fixed text line before the arguments are parsed.
            Message.print ("DataSetTransform", "TEST ATTRIBUTE RESTRICTION1");

            Arguments arguments = new Arguments (args);
            Start.init (arguments);

            // Runs before any argument is checked; any exception thrown here, as anywhere in the
            // try block, is printed by the catch block, which then exits with code 1.
            LicenseManager.assertInhouse ();

            // Each argument defaults to the empty string, and the checks below treat an empty
            // value as missing.
            String dataSetName = arguments.getValue ("source", "");
            String targetDataSetName = arguments.getValue ("target", "");
            String parametersFileName = arguments.getValue ("parameters", "");
            
            Message.print ("DataSetTransform", "Source dataset is '"
                + dataSetName + "'");
            Message.print ("DataSetTransform", "Target dataset is '"
                + targetDataSetName + "'");
            Message.print ("DataSetTransform", "Parameter file is '"
                + parametersFileName + "'");

            // Parameters.

            if (dataSetName.length () == 0) {
                // Each missing argument is reported on its own line before Start.exit(2) is
                // called.
                Message.print ("DataSetTransform", "Missing 'source' argument");
                Start.exit (2);
            }
            if (targetDataSetName.length () == 0) {
                Message.print ("DataSetTransform", "Missing 'target' argument");
                Start.exit (2);
            }
            if (parametersFileName.length () == 0) {
                Message.print ("DataSetTransform", "Missing 'parameters' argument");
                Start.exit (2);
            }
            
            // The parameter file is parsed before any dataset is opened, so a malformed file ends
            // the run before the target dataset is touched.
            CoordinateTransform coordinateTransform = readTransformationFile (parametersFileName);
            
            transform (dataSetName, targetDataSetName, coordinateTransform);

            Message.print ("DataSetTransform", "Done");
            
            // Start.exit(0) is reached only after transform returns without an exception; the
            // return after it ends main.
            Start.exit (0);

            return;
            
        } catch (Exception exception) {
            
            // Prints the exception together with the "Error" text before exiting with code 1.
            Message.printError ("DataSetTransform", exception, "Error");
            Start.exit (1);
            
            return;
            
        }
        
    }
    
}
