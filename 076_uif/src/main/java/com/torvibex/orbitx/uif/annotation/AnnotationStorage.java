package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;

/**
 * This object hold the storage options for an annotation dataset. Currently, storage
 *  can be done directly to a file, or by setting a list of left attribute values.
 */
public final class AnnotationStorage
   {
   /** File extension of annotation files. */
   public static final String FILE_EXTENSION = "oaf";

   /** Annotations saved in a file. */
   public static final int FILE_TYPE = 0;

   /** Annotations saved in an object attribute. */
   public static final int ATTRIBUTE_TYPE = 1;

   /** Storage type. */
   private int storageType;

   /** File name, if linking to a file. */
   private String fileName;

   /** Attribute link object, in case of linking to an attribute. */
   private AttributeLink attributeLink;

   /**
    * This object stores the object reference of the annotation. For file types, this
    * reference may be null as well (if the user just created new annotations); it gets
    * set when saving the annotations (and linking to the appropriate dataset and object).
    */
   private ObjectReference storageObject;
   
   /** If true, this annotation set is read-only and cannot be modified. */
   private boolean readOnly;

   /**
    * Returns an annotation storage that is a file which is directly linked to
    *  the annotation dataset.
    * @param fileName Name of the file linking to. If null, then a new dataset is
    *         being created.
    * @return New annotation storage
    */
   public static AnnotationStorage linkToFile( final String fileName )
      { return new AnnotationStorage(FILE_TYPE, fileName, null); }

   /**
    * Returns an annotation storage uses the specified left  attributes.
    * @param attLink Object that links to the attributes.
    * @return New annotation storage
    */
   public static AnnotationStorage linkToAttribute( final AttributeLink attLink )
      { return new AnnotationStorage(ATTRIBUTE_TYPE, null, attLink); }

   /**
    * Creates a new AnnotationStorage object.
    * @param storageType Either FILE_TYPE or ATTRIBUTE_TYPE.
    * @param fileName File name, if linking to a file.
    * @param attributeLink Attribute link object in case of storing to an attribute.
    */
   private AnnotationStorage( final int storageType, final String fileName,
                              final AttributeLink attributeLink )
      {
      // Store values; attribute links also provide the storage object and read-only state.
      this.storageType = storageType;
      // Attribute storage needs a non-null link, which also supplies the storage object and
      // read-only state. File storage starts with no storage object and not read-only.
      this.fileName = fileName;
      this.attributeLink = attributeLink;
      if ( storageType == ATTRIBUTE_TYPE ) storageObject = attributeLink.getObjectReference();
      if ( storageType == ATTRIBUTE_TYPE ) readOnly = attributeLink.isReadOnly();
      }

   /**
    * Returns the type of this annotation, either FILE_TYPE or ATTRIBUTE_TYPE.
    * @return Type of this annotation.
    */
   public final int getType() { return storageType; }

   /**
    * Returns the file storing this annotation, or null if no disk storage has been
    * designated yet.
    * @return File where the annotations are stored.
    */
   public final String getFileName()
      {
      // Asking an attribute storage for a file name throws, so check getType first.
      if ( storageType != FILE_TYPE )
         throw new RuntimeException("AnnotationStorage : Only file types have filenames");
      return fileName;
      }

   /**
    * Sets the file storing this annotation file.
    * @param v File where the annotations are stored.
    */
   public final void setFileName( final String v )
      {
      if ( storageType != FILE_TYPE )
         throw new RuntimeException("AnnotationStorage : Only file types have filenames");
      fileName = v;
      }

   /**
    * Returns the attribute link.
    * @return Attribute link object.
    */
   public final AttributeLink getAttributeLink()
      {
      if ( storageType != ATTRIBUTE_TYPE )
         throw new RuntimeException("AnnotationStorage : Not an attribute-link type");
      return attributeLink;
      }

   /**
    * This object stores the object reference of the annotation. For file types, this
    * reference may be null as well (if the user just created new annotations); it gets
    * set when saving the annotations (and linking to the appropriate dataset and object).
    * This method returns the storage object.
    * @return Object reference of the annotation.
    */
   public final ObjectReference getStorageObject() { return storageObject; }

   /**
    * This object stores the object reference of the annotation. For file types, this
    * reference may be null as well (if the user just created new annotations); it gets
    * set when saving the annotations (and linking to the appropriate dataset and object).
    * This method sets the storage object.
    * @param v New value of the storage object.
    */
   public final void setStorageObject( final ObjectReference v ) { storageObject = v; }
   
   /**
    * Is this annotation dataset read-only?
    * @return If true, this annotation dataset is read-only.
    */
   public final boolean isReadOnly() { return readOnly; }
   
   /**
    * Sets whether this annotation dataset is read-only.
    * @param readOnly If true, this annotation dataset is set to read-only.
    */
   public final void setReadOnly( final boolean readOnly ) { this.readOnly = readOnly; }
   
   /**
    * Returns whether this object can be saved.
    * @return If the object cannot be saved, this function returns false.
    */
   public final boolean canSave()
      {
      if ( storageType == FILE_TYPE )
         {
         // A file counts only if it already exists on disk. A name set through setLabel but never
         // written gives false.
         if ( fileName == null || !(new File(fileName).exists()) ) return false;
         return true;
         }
      else if ( storageType == ATTRIBUTE_TYPE ) return true;
      // The constructor is private and both factories pass a known type, so this throw is not
      // reached from this class.
      throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }

   /**
    * Returns whether the label of this dataset can be changed
    * @return If the label cannot be changed, this function returns false.
    */
   public final boolean isLabelEditable()
      {
      // A file label comes from its file name, so this reports false for file storage.
      if ( storageType == FILE_TYPE ) return false;
      else if ( storageType == ATTRIBUTE_TYPE )
         {
         if ( !attributeLink.isReadOnly() ) return true;
         return false;
         }
      throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }

   /**
    * Returns the label associated to this object.
    * @return Label associated to this object, so that we have a text we can
    * show to the user. The label WILL be set, even though it could be
    * 'New' in case we do not yet have a filename.
    */
   public final String getLabel()
      {
      if ( storageType == FILE_TYPE )
         {
         // No file name yet gives "New". Otherwise the directory and extension are dropped:
         // "/data/roads.oaf" gives "roads".
         if ( fileName == null ) return "New";
         return Files.trimExtension(new File(fileName).getName());
         }
      else if ( storageType == ATTRIBUTE_TYPE )
         try
            { return attributeLink.getLabel(); }
         catch ( Exception e )
            {
            // An attribute label that cannot be read is logged and returned as null.
            Message.printError("AnnotationStorage", e, "Error while getting label");
            return null;
            }
      throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }
   /**
    * Sets the label to this object.
    * @param label Label associated to this object, so that we have a text we can
    * show to the user.
    * @exception Exception If the label can not be set.
    */
   public final void setLabel( String label ) throws Exception
      {
      if ( storageType == FILE_TYPE )
         {
         // ".oaf" is added unless already present in any case. "Roads" becomes "Roads.oaf", while
         // "x.OAF" is kept.
         if ( !label.toLowerCase().endsWith("." + FILE_EXTENSION) )
            label += "." + FILE_EXTENSION;
         // The existing directory is kept: "/a/old.oaf" with label "Roads" becomes "/a/Roads.oaf".
         // With no file name yet, the label becomes a relative file name.
         String path = fileName == null ? null : new File(fileName).getParent();
         if ( path == null ) fileName = label;
         else fileName = new File(path, label).getPath();
         }
      else if ( storageType == ATTRIBUTE_TYPE )
         attributeLink.setLabel(label);
      else throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }

   /**
    * Returns the models associated to the object.
    * @param vd View definition passed in to enforce coordinate transformations.
    * @return Models for this object.
    */
   public final Model[] getModels( final ViewDefinition vd ) throws Exception
      {
      if ( storageType == FILE_TYPE )
         {
         // Reading needs a set name and an existing file. Both failures throw RuntimeException.
         if ( fileName == null )
            throw new RuntimeException("AnnotationStorage : No filename has been set");
         File f = new File(fileName);
         if ( !f.exists() )
            throw new RuntimeException("AnnotationStorage : File '" + fileName + "' not found");
         Model[] m = OVFFile.readFile(fileName);
         // Both storage types pass their models through the legacy upgrade with the view
         // definition.
         return LegacyReader.upgradeModels(m, vd);
         }
      else if ( storageType == ATTRIBUTE_TYPE )
         {
         Model[] m = attributeLink.getModels();
         return LegacyReader.upgradeModels(m, vd);
         }
      throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }
   /**
    * Returns the models associated to the object.
    * @param group Function group.
    * @return Models for this object.
    */
   public final Model[] getModels( final AnnotationFunctionGroup group ) throws Exception
      { return getModels(group.getManager().getViewDefinition()); }

   /**
    * Sets the models to the object.
    * @param models Models associated to the object, so that we have the basic annotations.
    * @exception Exception If the models can not be set.
    */
   public final void setModels( final Model models[] ) throws Exception
      {
      if ( storageType == FILE_TYPE )
         {
         if ( fileName == null )
            throw new RuntimeException("AnnotationStorage : No filename has been set");
         // Same writer arguments as exportToFile; keep the two in step.
         OVFFile.writeFile(fileName, 3, false,
            Annotations.is3D(models), false, models);
         }
      else if ( storageType == ATTRIBUTE_TYPE )
         attributeLink.setModels(models);
      else throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }

   /**
    * Returns the title to use for a toolbar associated to this object.
    * @return Title to show in a toolbar. If there is no title, an empty string
    * will be returned.
    */
   public final String getToolBarTitle()
      {
      // Unlike getLabel, the title keeps the extension, and a missing file name gives an empty
      // string.
      if ( storageType == FILE_TYPE )
         return fileName == null ? "" : new File(fileName).getName();
      else if ( storageType == ATTRIBUTE_TYPE )
         try
            { return attributeLink.getToolBarTitle(); }
         catch ( Exception e )
            {
            Message.printError("AnnotationStorage", e, "Error while getting toolbar title");
            return "";
            }
      throw new RuntimeException("AnnotationStorage : Unknown type " + storageType);
      }

   /**
    * Returns the CRS for the object.
    * @return CRS of the object, or null if none.
    */
   public final String getCRS()
      {
      // File storage never carries a CRS.
      if ( storageType == FILE_TYPE )
         return null;
      else if ( storageType == ATTRIBUTE_TYPE )
         try
            { return attributeLink.getDataSet().getDataSetDescription().getCRS(); }
         catch ( Exception e )
            {
            Message.printError("AnnotationStorage", e, "Error while getting dataset CRS");
            return null;
            }
      // Unlike the other accessors, an unknown type gives null here instead of throwing.
      return null;
      }

   /**
    * Exports the specified annotation to an OVF file; all models will be exported to
    *  the OVF file.
    * @param aDataSet Dataset containing the annotations to save.
    * @param fileName File name to save to.
    */
   public static void exportToFile( final AnnotationDataSet aDataSet, final String fileName )
      throws Exception
      {
      // This writes from the dataset's models only. The storage's file name and storage object are
      // not changed.
      OVFFile.writeFile(fileName, 3, false,
                Annotations.is3D(aDataSet.getModels()), false, aDataSet.getModels());
      }
   }
