package com.torvibex.orbit.core.object.attribute.index;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

/**
 * The ModelIndex object stores information about a model. A model index has an
 * ID, an object count, an object id index and a number of attribute sets.
 * 
 */

public final class ModelIndex
{

  private long                modelId;
  private int                 objectCount;
  private AttributeIndex      objectIdIndex;
  private AttributeSetIndex[] attributeSets;

  /**
   * Simple constructor, sets object parameters
   * 
   * @param modelId
   * @param objectCount
   * @param objectIdIndex
   * @param attributeSets
   */

  private ModelIndex(long modelId, int objectCount, AttributeIndex objectIdIndex, AttributeSetIndex[] attributeSets)
  {
    this.modelId = modelId;
    this.objectCount = objectCount;
    this.objectIdIndex = objectIdIndex;
    this.attributeSets = attributeSets;
  }

  /**
   * This static function reads a model index from the given input stream,
   * including its object id index and its attribute set indexes.
   * 
   * @param format
   * @param reader
   * @param input
   * @return
   * @throws Exception
   */

  static ModelIndex readModel(int format, IndexReader reader, ItemInput input) throws Exception
  {
    // Format 1 and 2 are very similar, so they will go together here
    if (format == 3)
    {
      // Format 3 stores every section in stream order with no seeking, so the reads below must
      // follow the file layout exactly.
      long modelId = IndexReader.readLong(input);
      int objectCount = IndexReader.readInt(input);
      Message.print("ModelIndex", "Reading model " + modelId + " (" + objectCount + " objects)");

      AttributeIndex objectIdIndex;
      objectIdIndex = AttributeIndex.read(format, reader, input);

      AttributeSetIndex[] attributeSets = new AttributeSetIndex[IndexReader.readInt(input)];
      for (int k = 0; k < attributeSets.length; k++)
      {
        attributeSets[k] = AttributeSetIndex.readAttributeSet(format, reader, input);
      }

      return new ModelIndex(modelId, objectCount, objectIdIndex, attributeSets);
    } else
    {
      // The fixed header holds model id, object count, object index offset and attribute set
      // count: 8 + 4 + 8 + 4 = 24 bytes. Format 1 stores the model id as a short, giving 2 + 4 + 8
      // + 4 = 18 bytes.
      int headerSize = 8 + 4 + 8 + 4;
      if (format == 1)
      {
        headerSize = 2 + 4 + 8 + 4;
      }

      ByteArrayInput head = reader.getInput().buffer(headerSize);
      long modelId;
      if (format == 1)
      {
        modelId = Numbers.intToLong(IndexReader.readShort((ItemInput) head));
      } else
      {
        modelId = IndexReader.readLong(head);
      }
      int objectCount = IndexReader.readInt(head);
      Message.print("ModelIndex", "Reading model " + modelId + " (" + objectCount + " objects)");

      long offset = IndexReader.readLong(head);
      int attributeSetCount = IndexReader.readInt(head);

      // Here comes the attributeset index offsets

      int indexSize = attributeSetCount << 3;
      // One 8-byte offset per attribute set follows the header; e.g. 5 sets take 5 << 3 = 40
      // bytes. All offsets are buffered before the first seek, because seeking moves the stream
      // away from this table.
      ByteArrayInput indexReader = reader.getInput().buffer(indexSize);
      long[] attributeSetIndexOffsets = new long[attributeSetCount];
      for (int k = 0; k < attributeSetIndexOffsets.length; k++)
      {
        attributeSetIndexOffsets[k] = IndexReader.readLong(indexReader);
      }

      // We will first read the object index
      reader.getInput().seek(offset);
      // The object id index is found at the offset given in the header, not directly after the
      // offset table.
      AttributeIndex objectIdIndex;
      objectIdIndex = AttributeIndex.read(format, reader, input);

      AttributeSetIndex[] attributeSets = new AttributeSetIndex[attributeSetCount];
      for (int k = 0; k < attributeSets.length; k++)
      {
        // Each set is read at its own offset, so the file may store the sets in any order; the
        // array keeps the order of the offset table.
        reader.getInput().seek(attributeSetIndexOffsets[k]);
        attributeSets[k] = AttributeSetIndex.readAttributeSet(format, reader, input);
      }

      return new ModelIndex(modelId, objectCount, objectIdIndex, attributeSets);
    }
  }

  /**
   * Returns the model ID.
   * 
   * @return
   */

  public final long getModelId()
  {
    return modelId;
  }

  /**
   * Returns the number of objects in this model.
   * 
   * @return
   */

  public final int getObjectCount()
  {
    return objectCount;
  }

  /**
   * Get the attribute index for all id's
   * 
   * @return
   */

  public final AttributeIndex getObjectIdIndex()
  {
    return objectIdIndex;
  }

  /**
   * Returns the number of attribute sets in this model
   * 
   * @return
   */

  public final int getAttributeSetCount()
  {
    return attributeSets.length;
  }

  /**
   * Returns the attribute set at given index
   * 
   * @param i
   * @return
   */

  public final AttributeSetIndex getAttributeSet(int i)
  {
    // i must be within 0..getAttributeSetCount() - 1, otherwise the array access throws.
    return attributeSets[i];
  }

  /**
   * Gets an attribute set by searching for the ID
   * 
   * @param id
   * @return
   */

  public final AttributeSetIndex findAttributeSetId(long id)
  {
    // Linear scan; the first set with a matching id wins, and null means no match.
    for (int i = 0; i < attributeSets.length; i++)
    {
      if (attributeSets[i].getAttributeSetId() == id)
      {
        return attributeSets[i];
      }
    }
    return null;
  }

  /**
   * Gets an attribute set by searching for the name
   * 
   * @param name
   * @return
   */

  public final AttributeSetIndex findAttributeSetName(String name)
  {
    // Names compare without case and the first match wins. A null name matches nothing and gives
    // null.
    for (int i = 0; i < attributeSets.length; i++)
    {
      if (attributeSets[i].getAttributeSetName().equalsIgnoreCase(name))
      {
        return attributeSets[i];
      }
    }
    return null;
  }

  /**
   * This function returns the block indexes in the given restriction.
   * 
   * @param restriction
   * @param reader
   * @return
   * @throws Exception
   */

  public final int[] getBlockIndexes(AttributeRestriction restriction, IndexReader reader) throws Exception
  {
    // The restriction in this model takes the form of a big list of restrictions in various data sets, which are all
    // merged into one collection - the returned block indexes. The restrictions for different attributes are
    // evaluated individually and the result sets are intersected. The restrictions for each individual attributes can
    // be any combination of single values (string, integer...) and objects (string containing pattern to match).

    // If the restriction contains "equality" operators, the straight forward search process is used.

    if (restriction.hasEqualOperators())
    {
      // With no restriction items, c stays empty, so an empty restriction selects no blocks rather
      // than all blocks.
      int[] c = new int[0];
      for (int i = 0; i < restriction.getRestrictionCount(); i++)
      {
        // This is a restriction in the form of " TABLE.COLUMN <operator> VALUES "

        AttributeRestrictionItem item = restriction.getRestriction(i);
        String setName = item.getAttributeSetName();
        String propName = item.getAttributeName();

        // The object id meta attribute is looked up in the object id index

        AttributeIndex index = null;
        // Both names compare without case; only this pair is routed to the object id index.
        if
        (
            setName.equalsIgnoreCase("{MetaAttributes}")
            && propName.equalsIgnoreCase(ModelDefinition.META_OBJECT_ID.getName())
        )
        {
          // Use the object id index
          index = objectIdIndex;
        } else
        {
          // Locate the attribute set
          AttributeSetIndex attributeSetIndex = findAttributeSetName(setName);
          // A missing set or attribute makes the whole result empty, whatever the other items
          // would match.
          if (attributeSetIndex == null)
          {
            Message.printWarning("ModelIndex", "Attributeset '" + setName + "' not found");
            return new int[0]; // Attributeset not found
          }
          // Locate the attribute index
          index = attributeSetIndex.findAttribute(propName);
          if (index == null)
          {
            Message.printWarning("ModelIndex", "Attribute '" + propName + "' not found");
            return new int[0]; // Attribute not found
          }
        }

        // Get indexes to all blocks matched by this attribute

        int[] cnew = index.findBlockIndexesForValues(item.getAllowedValues(), item.getPatternSearch(), reader);
        // The first item seeds the result; every later item can only narrow it by intersection.
        if (i == 0)
        {
          c = cnew;
        } else
        {
          c = IndexFile.intersect(c, cnew);
        }
        // Once the result is empty, later intersections cannot add blocks, so the remaining items
        // are skipped.
        if (c.length == 0) { return new int[0]; }
      }
      return c;
    } else
    {
      // We have to make pattern searches on attribute data.
      // We will do one attribute at the time.

      int[] c = new int[0];
      // Each distinct set and attribute pair used by the restriction is evaluated once, with all
      // the items that name it.
      AttributeNameList usedAttributes = new AttributeNameList();
      restriction.addUsedAttributes(usedAttributes);

      Message.print
      (
          "ModelIndex",
          "Running complex restriction on " + usedAttributes.size() + " attributes ("
          + restriction.getRestrictionCount() + " restriction items)"
      );
      for (int i = 0; i < usedAttributes.size(); i++)
      {
        String setName = usedAttributes.getSetName(i);
        String propName = usedAttributes.getName(i);

        // Create a restriction subset consisting of these two variables

        AttributeRestriction restrict = new AttributeRestriction(restriction.getModelId());
        // Collect every item for the current pair, comparing names without case, so items on one
        // attribute are matched together instead of being intersected.
        for (int j = 0; j < restriction.getRestrictionCount(); j++)
        {
          AttributeRestrictionItem item = restriction.getRestriction(j);
          if (Strings.equalsIgnoreCase(item.getAttributeSetName(), setName) &&
              Strings.equalsIgnoreCase(item.getAttributeName(), propName))
          {
            restrict.add(item);
          }
        }

        // Use this subrestriction to find indexes

        int[] indexes;
        AttributeSetIndex attributeSetIndex = findAttributeSetName(setName);
        // An unknown set or attribute gives an empty block list here, which ends the search at the
        // check below.
        if (attributeSetIndex == null)
        {
          Message.printWarning("ModelIndex", "Attributeset '" + setName + "' not found");
          indexes = new int[0]; // Attributset not found
        } else
        {
          AttributeIndex attributeIndex = attributeSetIndex.findAttribute(propName);
          if (attributeIndex == null)
          {
            Message.printWarning("ModelIndex", "Attribute '" + propName + "' not found");
            indexes = new int[0]; // Attribute not found
          } else
          {
            // Scan through attribute data and get blocks, using the restriction items to match

            indexes = attributeIndex.findBlockIndexesForRestriction(restrict, reader);
          }
        }
        Message.print
        (
            "ModelIndex",
            "Found " + indexes.length + " blocks for attribute " + i
            + " (" + restrict.getRestrictionCount() + " restriction items)"
        );
        if (i == 0)
        {
          c = indexes;
        } else
        {
          c = IndexFile.intersect(c, indexes);
          Message.print("ModelIndex", "Intersecting block count is " + c.length);
        }
        if (c.length == 0) { return new int[0]; }
      }
      return c;
    }
  }
}
