package com.torvibex.orbit.tool.attribute;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.spatial.line.PathConnector;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tool that performs a join based on attribute values.
 *
 * Spatial objects having the same attribute values
 * get grouped in one spatial object, which is formed
 * by concatenating the base objects.
 * All attribute sets are retained.
 *
 */
public final class AttributeValueJoin
{
    /**
     * Construction is disabled.
     */
    private AttributeValueJoin()
    {
    }

    /**
     * Build a joined spatial object.
     *
     * @param baseType Base object definition type.
     * @param model Coordinate model.
     * @param objects Objects to join.
     * @return New spatial object, or null if the type cannot be joined.
     */
    private static SpatialObject buildJoinedObject(
        int baseType,CoordinateModel model,
        ArrayList<SpatialInformationObject> objects)
    {
        // Point objects: concatenate all coordinates
        if(baseType==1)
        {
            int ccount=0;
            for(SpatialInformationObject object : objects)
            {
                SpatialPoint point=(SpatialPoint)object.getSpatialObject();
                if(point==null)
                    continue;
                ccount+=point.getCoordinateCount();
            }

            Coordinate [] coordinates=new Coordinate [ccount];
            ccount=0;
            for(SpatialInformationObject object : objects)
            {
                SpatialPoint point=(SpatialPoint)object.getSpatialObject();
                if(point==null)
                    continue;
                for(int v=0;v<point.getCoordinateCount();v++)
                    coordinates[ccount++]=point.getCoordinate(v);
            }
            return new SpatialPoint(model,coordinates);
        }
        else
        // Path objects: connect all paths
        if(baseType==5 ||
           baseType==6 ||
           baseType==2)
        {
            int pcount=0;
            for(SpatialInformationObject object : objects)
            {
                SpatialPath path=(SpatialPath)object.getSpatialObject();
                if(path==null)
                    continue;
                if(path.getPath()==null)
                    continue;
                pcount++;
            }
            SPath [] paths=new SPath [pcount];
            pcount=0;
            for(SpatialInformationObject object : objects)
            {
                SpatialPath path=(SpatialPath)object.getSpatialObject();
                if(path==null)
                    continue;
                if(path.getPath()==null)
                    continue;
                paths[pcount++]=path.getPath();
            }
            SPath path=PathConnector.connect(paths,0.0);
            if(baseType==6)
                return new SpatialArea(path);
            else
                return new SpatialLine(path);
        }
        else
            return null;
    }

    /**
     * Main program.
     *
     * Arguments are as follow :
     *
     * source=dataset1                         Source dataset (required)
     * target=dataset2                         Target dataset (required)
     * attributeset=cls_data                   Attribute set (required)
     * keyattributes=id                        Key attributes, separated by ';' (required)
     *
     * @param args Program arguments.
     */
    public static void main(String [] args)
    {
        try
        {
            // Init

            Arguments arguments;
            Start.init(arguments=new Arguments(args));
            LicenseManager.assertInhouse();

            String sourceName=arguments.getValue("source","");
            String targetName=arguments.getValue("target","");

            String attributeSetName=
                arguments.getValue("attributeset","");

            String [] keyAttributes=
                Strings.split(arguments.getValue("keyattributes",""),";");

            Message.print("AttributeValueJoin","Source dataset is '"+sourceName+"'");
            Message.print("AttributeValueJoin","Target dataset is '"+targetName+"'");
            Message.print("AttributeValueJoin","AttributeSet is '"+attributeSetName+"'");
            Message.print("AttributeValueJoin","Key attributes are '"+
                arguments.getValue("keyattributes","")+"'");

            if(sourceName.length()==0)
            {
                Message.print("AttributeValueJoin","Missing 'source' argument");
                Start.exit(2);
            }

            if(targetName.length()==0)
            {
                Message.print("AttributeValueJoin","Missing 'target' argument");
                Start.exit(2);
            }

            if(attributeSetName.length()==0)
            {
                Message.print("AttributeValueJoin","Missing 'attributeset' argument");
                Start.exit(2);
            }

            if(keyAttributes.length==0)
            {
                Message.print("AttributeValueJoin","Missing 'keyattributes' argument");
                Start.exit(2);
            }

            // Open

            I_OrbitClient client;
            client=OrbitClientFactory.create();
            client.open();

            I_DataSet sourceDataSet;
            sourceDataSet=client.openDataSet(sourceName);

            I_DataSet targetDataSet;
            targetDataSet=client.openDataSet(targetName);

            // Make model template(s)

            ModelDefinition [] sourceModelDefinitions;
            sourceModelDefinitions=sourceDataSet.getModelDefinitions();

            Model [] targetModels=new Model [sourceModelDefinitions.length];
            StringBuilder builder=new StringBuilder();

            // Process all models separately

            Message.print("AttributeValueJoin","Joining "+
                sourceModelDefinitions.length+" models");

            for(int m=0;m<sourceModelDefinitions.length;m++)
            {
                ModelDefinition sourceModelDefinition;
                sourceModelDefinition=sourceModelDefinitions[m];

                Model targetModel;
                targetModel=Model.create(sourceModelDefinition);
                targetModels[m]=targetModel;

                Message.print("AttributeValueJoin","Joining model "+
                    sourceModelDefinition.getId());

                // Check attributeset

                AttributeSetDefinition attributeSetDefinition;
                attributeSetDefinition=sourceModelDefinition.
                    findAttributeSet(attributeSetName);

                if(attributeSetDefinition==null)
                {
                    Message.print("AttributeValueJoin",
                        "Attributeset '"+attributeSetName+"' not found");

                    Message.print("AttributeValueJoin","The model contains:");
                    for(int a=0;a<sourceModelDefinition.getAttributeSetCount();a++)
                        Message.print("AttributeValueJoin",
                            "Attributeset '"+sourceModelDefinition.
                            getAttributeSet(a).getName()+"'");

                    continue;
                }

                // Check key attributes

                boolean keyAttributesOK=true;
                for(int k=0;k<keyAttributes.length;k++)
                if(attributeSetDefinition.indexOf(keyAttributes[k])<0)
                {
                    keyAttributesOK=false;
                    Message.print("AttributeValueJoin",
                        "Attribute '"+keyAttributes[k]+"' not found");

                    Message.print("AttributeValueJoin","The attributeset contains:");
                    for(int a=0;a<attributeSetDefinition.size();a++)
                        Message.print("AttributeValueJoin",
                            "Attribute '"+attributeSetDefinition.get(a).getName()+"'");
                }

                if(!keyAttributesOK)
                    continue;

                // Analyse all objects (first step)

                Message.print("AttributeValueJoin","Mapping source objects");
                TreeMap<String,ArrayList<SpatialInformationObject>> objectGroups;
                objectGroups=new TreeMap<String,ArrayList<SpatialInformationObject>>();
                ModelIterator sourceIterator;
                sourceIterator=sourceDataSet.getModel(sourceModelDefinition.getId(),
                    null,true,true,null);
                Model sourceModel;
                int sourceObjectCount=0;

                while((sourceModel=sourceIterator.nextBlock())!=null)
                {
                    for(int j=0;j<sourceModel.getObjectCount();j++)
                    {
                        SpatialInformationObject object;
                        object=sourceModel.getObject(j);

                        builder.setLength(0);
                        for(int k=0;k<keyAttributes.length;k++)
                        {
                            Object value;
                            value=object.getNamedAttributeValue(
                                sourceDataSet,sourceModelDefinition,
                                attributeSetName,keyAttributes[k]);

                            if(value==null)
                                value="<null>";

                            builder.append(value.toString());
                            builder.append("\u0000");
                        }

                        String objectGroupName=builder.toString();

                        ArrayList<SpatialInformationObject> objectGroup;
                        objectGroup=objectGroups.get(objectGroupName);
                        if(objectGroup==null)
                        {
                            objectGroup=new ArrayList<SpatialInformationObject>();
                            objectGroups.put(objectGroupName,objectGroup);
                        }
                        objectGroup.add(object);
                    }

                    sourceObjectCount+=sourceModel.getObjectCount();
                    Message.print("AttributeValueJoin","Mapped "+
                        sourceObjectCount+" source objects");
                } // source models

                sourceIterator.close();

                // Spatially join all objects having the same key values

                Message.print("AttributeValueJoin","Mapped all "+
                    sourceObjectCount+" source objects");

                Message.print("AttributeValueJoin","Joining "+
                    objectGroups.size()+" target objects");

                ArrayList<SpatialInformationObject> objectGroup;
                for(String objectGroupName : objectGroups.keySet())
                {
                    objectGroup=objectGroups.get(objectGroupName);

                    SpatialObject spatialObject;
                    spatialObject=buildJoinedObject(
                        sourceModelDefinition.getSpatialObjectType(),
                        sourceModelDefinition.getCoordinateModel(),objectGroup);

                    if(spatialObject==null)
                    {
                        Message.printWarning("AttributeValueJoin",
                            "Cannot join object group '"+
                            objectGroupName+"' (size "+objectGroup.size()+")");

                        continue;
                    }

                    SpatialInformationObject object;

                    object=new SpatialInformationObject(targetModel.getObjectCount()+1,
                        spatialObject,null);

                    for(SpatialInformationObject o : objectGroup)
                    {
                        AttributeSet [] attributeSets;
                        attributeSets=o.getNamedAttributeSets(
                            sourceDataSet,sourceModelDefinition,attributeSetName);
                        for(AttributeSet attributeSet : attributeSets)
                            object.addAttributeSet(attributeSet);
                    }

                    // Insert the new object into model

                    targetModel.addObject(object,true);
                    objectGroup.clear();

                    if(targetModel.getObjectCount()%1000==0)
                        Message.print("AttributeValueJoin","Joined "+
                            targetModel.getObjectCount()+" target objects");

                } // object groups

                Message.print("AttributeValueJoin","Joined all "+
                    targetModel.getObjectCount()+" target objects");

                Message.print("AttributeValueJoin",
                    "Source object count is "+sourceObjectCount);

                Message.print("AttributeValueJoin",
                    "Target object count is "+targetModel.getObjectCount());

            } // models

            // Save

            Message.print("AttributeValueJoin","Saving target dataset");
            targetDataSet.setModels(targetModels,true);
            Message.print("AttributeValueJoin","Saved target dataset");
            targetDataSet.close();

            sourceDataSet.close();
            client.close();

            Message.print("AttributeValueJoin","Done");
            Start.exit(0);
        }
        catch(Exception e)
        {
            Message.printError("AttributeValueJoin",e,"Error while joining attributes");
            Start.exit(1);
        }
    }
}
