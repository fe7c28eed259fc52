package com.torvibex.orbitx.uif.dataseteditor.transaction;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeRowValue;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeRows;
import com.torvibex.orbit.system.dataset.operation.change.UpdateSpatialObject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

/**
 * Detects changes to a possibly wrapped object.
 */
final class ChangeDetection {
   /** Prevents instantiation. */
   private ChangeDetection() {
   }

   /**
    * Creates a change to apply to the dataset.
    * 
    * @param object Object to detect changes
    * @return Change to perform on the dataset
    */
   static DataSetChange createChange(final UpdateObject object) {
      // The read-only copy is the baseline the updateable copy is compared against.
      final SpatialInformationObject originalObject = object.getReadOnlyObject();
      final SpatialInformationObject updateObject = object.getUpdateableObject();

      // If ids, geometry or attributes changed
      final boolean idEqual = Numbers.equalsLong(originalObject.getObjectId(), updateObject.getObjectId());
      final boolean geometryEqual = SpatialObject.sameObjects(originalObject.getSpatialObject(), updateObject
            .getSpatialObject());
      final boolean attributesEqual = AttributeSet.sameLists(originalObject.listAttributeSets(), updateObject
            .listAttributeSets());

      // Check for object ID change; this should never happen
      if (!idEqual) {
         // An id change throws before any change is built, so nothing is sent for this object.
         throw new RuntimeException("ChangeDetection : The updated object (" + updateObject.getObjectId()
               + ") has a changed ObjectId from the original object (" + originalObject.getObjectId() + ")");
      }

      // Check for simple, common cases
      if (idEqual && !geometryEqual && attributesEqual) {
         // Geometry changed, but attributes are equal
         Message.print("ChangeDetection", "Update to spatial object " + updateObject.getObjectId() + " of model "
               + object.getModelId());
         // Only the geometry differs, so just the spatial object is sent.
         return new UpdateSpatialObject(object.getModelId(), updateObject.getObjectId(), updateObject
               .getSpatialObject());
      } else if (idEqual && geometryEqual && !attributesEqual) {
         // Geometry is equal, but attributes changed
         final UpdateAttributeRowValue singleAttribute = UpdateAttributeRowValue.detectAttributeChange(object
               .getModelDefinition(), originalObject.getObjectId(), originalObject.listAttributeSets(), updateObject
               .listAttributeSets());
         // A null result means no single attribute value describes the change. In that case all
         // attribute rows are replaced.
         if (singleAttribute != null) {
            // A single attribute was changed; update that
            Message.print("ChangeDetection", "Update to attribute '" + singleAttribute.getAttributeName()
                  + "' of object " + updateObject.getObjectId() + " of model " + object.getModelId());
            return singleAttribute;
         } else {
            // The attributes were changed, but we can't tell which
            // Update all the attributes for this object
            Message.print("ChangeDetection", "Update to the attributes of object " + updateObject.getObjectId()
                  + " of model " + object.getModelId());
            return new UpdateAttributeRows(object.getModelId(), updateObject.getObjectId(), updateObject
                  .listAttributeSets());
         }
      } else {
         // Multiple changes to the object
         // Update the entire object
         Message.print("ChangeDetection", "Update to whole object " + updateObject.getObjectId() + " of model "
               + object.getModelId());
         // The fully qualified name is needed because this package has its own UpdateObject, the
         // parameter type. This branch is also reached when nothing differs, and the whole object
         // is still sent.
         return new com.torvibex.orbit.system.dataset.operation.change.UpdateObject(object.getModelId(), updateObject);
      }
   }
}
