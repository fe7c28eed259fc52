/*
 * Describes one model of spatial objects: its identity and display names, coordinate model,
 * spatial object type and geometry, an ordered list of attribute-set definitions, a list of joins
 * and a few attribute names used for display. It is stored and read through the data-object
 * interface, where each field maps to one static property definition matched by identity. It can
 * also be built in code with the constructor and the create methods. Lookups by name or id search
 * the model's own sets first and then fall back to a static meta attribute-set, whose single row
 * is computed for each object rather than stored.
 */
package com.torvibex.orbit.core.model.definition;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a model: id, name, coordinate model, spatial object type and geometry, the
 * attribute-set definitions of its objects and the joins that add external attribute-sets.
 * 
 * Spatial object types are those of the spatial objects (1 point, 2 legacy path, 3 image,
 * 5 line, 6 area); the spatial geometry is 0 point, 1 line or 2 area.
 * 
 * Every model also has the meta attribute-set {MetaAttributes}, whose values are computed from
 * each object (object id, first Z).
 */
public final class ModelDefinition implements I_DataObject
{
   /** Name of the meta attribute-set. */
   public static final String META_ATTRIBUTESET_NAME = "{MetaAttributes}";
   /** Id of the meta attribute-set. */
   public static final long META_ATTRIBUTESET_ID = -1L;

   /** Meta-attribute: the object id. */
   public static final AttributeDefinition META_OBJECT_ID =
      new AttributeDefinition( "{ObjectId}", "The id of the object", 5, null ).setUserName( "ObjectId" );
   /** Meta-attribute: Z of the first coordinate of the spatial object. */
   public static final AttributeDefinition META_FIRST_Z =
      new AttributeDefinition( "{FirstZ}", "The Z of the first coordinate", 7, null ).setUserName( "FirstZ" );

   /**
    * Shared by all models and never placed in attributeSets, so plain counts and indexes leave it
    * out. Only the withMeta methods, the find methods and getMetaAttributeSet reach it.
    */
   private static final AttributeSetDefinition metaAttributeSet =
      AttributeSetDefinition.create2( META_ATTRIBUTESET_ID, META_ATTRIBUTESET_NAME, "The values computed for each object",
         new AttributeDefinition[] { META_OBJECT_ID, META_FIRST_Z } );

   /**
    * Indexed by the spatial geometry value, 0 to 2.
    */
   private static final String[] geometryDescriptions = { "Point", "Line", "Area" };

   /*----------------------------------------------------------------------------------------*/

   private static final DataPropertyDefinition idDefinition = new DataPropertyDefinition( "Id", "i", "5", false );
   private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition( "Name", "n", "9", false );
   private static final DataPropertyDefinition userNameDefinition = new DataPropertyDefinition( "UserName", "u", "9", false );
   private static final DataPropertyDefinition descriptionDefinition = new DataPropertyDefinition( "Description", "d", "9", false );
   private static final DataPropertyDefinition userDescriptionDefinition = new DataPropertyDefinition( "UserDescription", "ud", "9", false );
   private static final DataPropertyDefinition coordinateModelDefinition =
      new DataPropertyDefinition( "CoordinateModel", "c", CoordinateModel.class.getName(), false );
   private static final DataPropertyDefinition spatialObjectTypeDefinition = new DataPropertyDefinition( "SpatialObjectType", "t", "4", false );
   private static final DataPropertyDefinition spatialGeometryDefinition = new DataPropertyDefinition( "SpatialGeometry", "g", "4", false );
   private static final DataPropertyDefinition attributeSetDefinition =
      new DataPropertyDefinition( "AttributeSet", "as", AttributeSetDefinition.class.getName(), true );
   private static final DataPropertyDefinition joinDefinition =
      new DataPropertyDefinition( "Join", "j", JoinDefinition.class.getName(), true );
   private static final DataPropertyDefinition primaryAttributeSetDefinition = new DataPropertyDefinition( "PrimaryAttributeSet", "ps", "9", false );
   private static final DataPropertyDefinition primaryAttributeDefinition = new DataPropertyDefinition( "PrimaryAttribute", "pa", "9", false );
   private static final DataPropertyDefinition mapTipAttributeSetDefinition = new DataPropertyDefinition( "MapTipAttributeSet", "ms", "9", false );
   private static final DataPropertyDefinition mapTipAttributeDefinition = new DataPropertyDefinition( "MapTipAttribute", "ma", "9", false );
   private static final DataPropertyDefinition dataTypeDefinition = new DataPropertyDefinition( "DataType", "dt", "9", false );
   private static final DataPropertyDefinition resourceNameDefinition = new DataPropertyDefinition( "ResourceName", "r", "9", false );

   /**
    * Every entry must have a branch in getPropertyValue and setPropertyValue, otherwise those
    * throw PropertyNotFoundException for it.
    */
   private static final DataPropertyDefinition[] propertyDefinitions =
   {
      idDefinition, nameDefinition, userNameDefinition, descriptionDefinition, userDescriptionDefinition,
      coordinateModelDefinition, spatialObjectTypeDefinition, spatialGeometryDefinition,
      attributeSetDefinition, joinDefinition, primaryAttributeSetDefinition, primaryAttributeDefinition,
      mapTipAttributeSetDefinition, mapTipAttributeDefinition, dataTypeDefinition, resourceNameDefinition
   };

   /*----------------------------------------------------------------------------------------*/

   private long id;
   private String name;
   private String userName;
   private String description;
   private String userDescription;
   private CoordinateModel coordinateModel;
   private int spatialObjectType;
   private int spatialGeometry;
   /**
    * Start empty. setPropertyValue replaces the whole list with the one it reads, and copy fills
    * fresh lists.
    */
   private ArrayList<AttributeSetDefinition> attributeSets = new ArrayList<AttributeSetDefinition>();
   private ArrayList<JoinDefinition> joinDefinitions = new ArrayList<JoinDefinition>();
   /**
    * Names only; nothing in this class checks that they match a defined set or attribute.
    */
   private String primaryAttributeSet;
   private String primaryAttribute;
   private String mapTipAttributeSet;
   private String mapTipAttribute;
   private String dataType;
   private String resourceName;

   /*----------------------------------------------------------------------------------------*/

   /**
    * Creates a model definition without attribute-sets.
    * 
    * @param id Id
    * @param name Name
    * @param coordinateModel Coordinate model of the objects
    * @param spatialObjectType Type of the spatial objects
    * @param spatialGeometry Geometry (0 point, 1 line, 2 area)
    */
   public ModelDefinition( long id, String name, CoordinateModel coordinateModel, int spatialObjectType, int spatialGeometry )
   {
      // Names other than name, the descriptions and the display attributes stay null, and both
      // lists start empty.
      this.id = id;
      this.name = name;
      this.coordinateModel = coordinateModel;
      this.spatialObjectType = spatialObjectType;
      this.spatialGeometry = spatialGeometry;
   }

   /**
    * Creates a model definition with attribute-sets.
    * 
    * @param attributeSets Attribute-set definitions or null.
    */
   public static ModelDefinition create( long id, String name, CoordinateModel coordinateModel, int spatialObjectType, int spatialGeometry, AttributeSetDefinition... attributeSets )
   {
      ModelDefinition definition = new ModelDefinition( id, name, coordinateModel, spatialObjectType, spatialGeometry );
      // A null array adds nothing. A null element makes addAttributeSet throw, and the partly
      // filled definition is never returned.
      if( attributeSets!=null )
         for( AttributeSetDefinition set : attributeSets ) definition.addAttributeSet( set );
      return definition;
   }

   /**
    * Same as create, with a list of attribute-set definitions.
    */
   public static ModelDefinition create2( long id, String name, CoordinateModel coordinateModel, int spatialObjectType, int spatialGeometry, List<AttributeSetDefinition> attributeSets )
   {
      // A null list is passed on as a null array, so the result has no attribute-sets.
      return create( id, name, coordinateModel, spatialObjectType, spatialGeometry,
         (attributeSets==null) ? null : attributeSets.toArray( new AttributeSetDefinition[ 0 ] ) );
   }

   /*----------------------------------------------------------------------------------------*/
   /* I_DataObject body                                                                      */
   /*----------------------------------------------------------------------------------------*/

   public static I_DataObject newDataObject( I_DataObjectInitializer initializer )
   {
      // The defaults of id 0, no name, CM_3D and types 0 remain only for properties the
      // initializer does not set.
      return initializer.setPropertyValues( new ModelDefinition( 0L, null, CoordinateModel.CM_3D, 0, 0 ) );
   }

   public final DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList( 0, propertyDefinitions, null, null );
   }

   public final void getPropertyValue( DataPropertyDefinition property, I_PropertyValueSetter value ) throws PropertyNotFoundException
   {
      // Each definition is matched by identity, so an equal but different instance ends in
      // PropertyNotFoundException.
      if( property==idDefinition ) value.setLong( id );
      else if( property==nameDefinition ) value.setString( name );
      else if( property==userNameDefinition ) value.setString( userName );
      else if( property==descriptionDefinition ) value.setString( description );
      else if( property==userDescriptionDefinition ) value.setString( userDescription );
      else if( property==coordinateModelDefinition ) value.setObject( coordinateModel );
      else if( property==spatialObjectTypeDefinition ) value.setInt( spatialObjectType );
      else if( property==spatialGeometryDefinition ) value.setInt( spatialGeometry );
      else if( property==attributeSetDefinition ) value.setObjects( attributeSets.toArray() );
      else if( property==joinDefinition ) value.setObjects( joinDefinitions.toArray() );
      else if( property==primaryAttributeSetDefinition ) value.setString( primaryAttributeSet );
      else if( property==primaryAttributeDefinition ) value.setString( primaryAttribute );
      else if( property==mapTipAttributeSetDefinition ) value.setString( mapTipAttributeSet );
      else if( property==mapTipAttributeDefinition ) value.setString( mapTipAttribute );
      else if( property==dataTypeDefinition ) value.setString( dataType );
      else if( property==resourceNameDefinition ) value.setString( resourceName );
      else throw new PropertyNotFoundException( property );
   }

   public final void setPropertyValue( DataPropertyDefinition property, I_PropertyValueGetter value ) throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // The list properties replace the current lists, discarding sets or joins added earlier. A
      // coordinate model value of another class fails in the cast rather than as
      // InvalidPropertyValueException.
      if( property==idDefinition ) id = value.getLong();
      else if( property==nameDefinition ) name = value.getString();
      else if( property==userNameDefinition ) userName = value.getString();
      else if( property==descriptionDefinition ) description = value.getString();
      else if( property==userDescriptionDefinition ) userDescription = value.getString();
      else if( property==coordinateModelDefinition ) coordinateModel = (CoordinateModel)value.getObject();
      else if( property==spatialObjectTypeDefinition ) spatialObjectType = value.getInt();
      else if( property==spatialGeometryDefinition ) spatialGeometry = value.getInt();
      else if( property==attributeSetDefinition ) attributeSets = Types.getTypedList( value.getObjects(), new AttributeSetDefinition[ 0 ] );
      else if( property==joinDefinition ) joinDefinitions = Types.getTypedList( value.getObjects(), new JoinDefinition[ 0 ] );
      else if( property==primaryAttributeSetDefinition ) primaryAttributeSet = value.getString();
      else if( property==primaryAttributeDefinition ) primaryAttribute = value.getString();
      else if( property==mapTipAttributeSetDefinition ) mapTipAttributeSet = value.getString();
      else if( property==mapTipAttributeDefinition ) mapTipAttribute = value.getString();
      else if( property==dataTypeDefinition ) dataType = value.getString();
      else if( property==resourceNameDefinition ) resourceName = value.getString();
      else throw new PropertyNotFoundException( property );
   }

   /*----------------------------------------------------------------------------------------*/
   /* Properties                                                                             */
   /*----------------------------------------------------------------------------------------*/

   public final long getId() { return id; }
   public final void setId( long id ) { this.id = id; }

   public final String getName() { return name; }
   public final void setName( String name ) { this.name = name; }

   /**
    * Returns the user name, or the name if no user name is defined.
    */
   public final String getUserName() { return (userName==null) ? name : userName; }
   public final void setUserName( String userName ) { this.userName = userName; }

   public final String getDescription() { return description; }
   public final void setDescription( String description ) { this.description = description; }

   /**
    * Returns the user description, or the description if none is defined.
    */
   public final String getUserDescription() { return (userDescription==null) ? description : userDescription; }
   public final void setUserDescription( String userDescription ) { this.userDescription = userDescription; }

   public final CoordinateModel getCoordinateModel() { return coordinateModel; }
   public final void setCoordinateModel( CoordinateModel coordinateModel ) { this.coordinateModel = coordinateModel; }

   /**
    * Compared with each object's type in checkObject, and used by DisplayIconRenderer as the icon
    * type when a legend item names none.
    */
   public final int getSpatialObjectType() { return spatialObjectType; }
   public final void setSpatialObjectType( int spatialObjectType ) { this.spatialObjectType = spatialObjectType; }

   /**
    * getGeometryDescription turns values outside 0 to 2 into Unknown.
    */
   public final int getSpatialGeometry() { return spatialGeometry; }
   public final void setSpatialGeometry( int spatialGeometry ) { this.spatialGeometry = spatialGeometry; }

   public final String getPrimaryAttributeSet() { return primaryAttributeSet; }
   public final void setPrimaryAttributeSet( String primaryAttributeSet ) { this.primaryAttributeSet = primaryAttributeSet; }
   public final String getPrimaryAttribute() { return primaryAttribute; }
   public final void setPrimaryAttribute( String primaryAttribute ) { this.primaryAttribute = primaryAttribute; }

   public final String getMapTipAttributeSet() { return mapTipAttributeSet; }
   public final void setMapTipAttributeSet( String mapTipAttributeSet ) { this.mapTipAttributeSet = mapTipAttributeSet; }
   public final String getMapTipAttribute() { return mapTipAttribute; }
   public final void setMapTipAttribute( String mapTipAttribute ) { this.mapTipAttribute = mapTipAttribute; }

   /**
    * Content type of the model's data (set by the ContentType descriptor), or null.
    */
   public final String getDataType() { return dataType; }
   public final void setDataType( String dataType ) { this.dataType = dataType; }

   /**
    * Name of the resource the model was read from, or null.
    */
   public final String getResourceName() { return resourceName; }
   public final void setResourceName( String resourceName ) { this.resourceName = resourceName; }

   /*----------------------------------------------------------------------------------------*/
   /* Attribute-sets                                                                         */
   /*----------------------------------------------------------------------------------------*/

   public final int getAttributeSetCount()
   {
      // The meta attribute-set is not counted; use getAttributeSetCountWithMeta for that.
      return attributeSets.size();
   }

   public final AttributeSetDefinition getAttributeSet( int index )
   {
      return attributeSets.get( index );
   }

   public final AttributeSetDefinition[] listAttributeSets()
   {
      // A new array per call. Changing it does not reach the model, but the definitions in it are
      // the same objects.
      return attributeSets.toArray( new AttributeSetDefinition[ 0 ] );
   }

   /**
    * Attribute-sets that are not the target of a join (i.e. stored with the objects).
    */
   public final AttributeSetDefinition[] listNonJoinedAttributeSets()
   {
      // A set counts as joined when some join targets its id. Example: sets 10 and 11 with one
      // join targeting 11 give only set 10.
      ArrayList<AttributeSetDefinition> list = new ArrayList<AttributeSetDefinition>();
      for( AttributeSetDefinition set : attributeSets )
         if( findJoinDefinitionId( set.getId() )==null ) list.add( set );
      return list.toArray( new AttributeSetDefinition[ 0 ] );
   }

   /**
    * Number of attribute-sets, plus one for the meta attribute-set if asked.
    */
   public final int getAttributeSetCountWithMeta( boolean withMeta )
   {
      // Example: three sets give 3, or 4 with meta.
      return attributeSets.size()+(withMeta ? 1 : 0);
   }

   /**
    * Attribute-set at index; the index after the last set gives the meta attribute-set if asked.
    */
   public final AttributeSetDefinition getAttributeSetWithMeta( int index, boolean withMeta )
   {
      // With three sets and withMeta true, index 3 returns the meta set; with withMeta false,
      // index 3 throws from the list.
      if( withMeta && index==attributeSets.size() ) return metaAttributeSet;
      return attributeSets.get( index );
   }

   /**
    * Index of the set with given name (or user name), -1 if none.
    */
   public final int indexOfAttributeSet( String name )
   {
      // Linear search in list order; if two sets answer to the same name, the first one wins.
      for( int index=0; index<attributeSets.size(); index++ )
         if( attributeSets.get( index ).hasName( name ) ) return index;
      return -1;
   }

   public final int indexOfAttributeSetId( long setId )
   {
      for( int index=0; index<attributeSets.size(); index++ )
         if( attributeSets.get( index ).getId()==setId ) return index;
      return -1;
   }

   /**
    * Set with given name (the meta attribute-set included), null if none.
    */
   public final AttributeSetDefinition findAttributeSet( String name )
   {
      // The model's own sets are searched first, so a model set answering to the meta name hides
      // the meta set.
      int index = indexOfAttributeSet( name );
      if( index>=0 ) return attributeSets.get( index );
      if( isMetaAttributeSet( name ) ) return metaAttributeSet;
      return null;
   }

   /**
    * Set with given id (the meta attribute-set included), null if none.
    */
   public final AttributeSetDefinition findAttributeSetId( long setId )
   {
      // Likewise a model set with id -1 is found before the meta set.
      int index = indexOfAttributeSetId( setId );
      if( index>=0 ) return attributeSets.get( index );
      if( isMetaAttributeSetId( setId ) ) return metaAttributeSet;
      return null;
   }

   /**
    * Adds an attribute-set.
    */
   public final void addAttributeSet( AttributeSetDefinition set )
   {
      // Null is refused so the lookups can call methods on every element without checks.
      if( set==null ) throw new IllegalArgumentException( "ModelDefinition : Attribute-set definition cannot be null" );
      attributeSets.add( set );
   }

   public final void setAttributeSet( int index, AttributeSetDefinition set )
   {
      attributeSets.set( index, set );
   }

   public final void removeAttributeSet( AttributeSetDefinition set )
   {
      // Removal goes by equals on the definition; a join targeting the set is left in place.
      attributeSets.remove( set );
   }

   /*----------------------------------------------------------------------------------------*/
   /* Meta attribute-set                                                                     */
   /*----------------------------------------------------------------------------------------*/

   public final AttributeSetDefinition getMetaAttributeSet()
   {
      return metaAttributeSet;
   }

   public static boolean isMetaAttributeSet( String name )
   {
      return metaAttributeSet.hasName( name );
   }

   public static boolean isMetaAttributeSetId( long setId )
   {
      // The id -1 is reserved for the meta set.
      return setId==META_ATTRIBUTESET_ID;
   }

   /**
    * Tells whether the meta value needs the spatial object.
    */
   public static boolean isSpatialMetaValue( String name )
   {
      // Only FirstZ reads the spatial object; ObjectId comes from the information object itself.
      return META_FIRST_Z.hasName( name );
   }

   /**
    * Adds the stored attributes a meta value is built from. The meta values are built from the
    * object id and the spatial object, so only an unknown name is reported.
    */
   public final void addUsedAttributesForMetaValue( String name, AttributeNameList list )
   {
      // Nothing is ever added to the list. A name outside the meta set only prints a warning
      // naming the model id.
      if( metaAttributeSet.indexOf( name )<0 )
         Message.printWarning( "ModelDefinition", "Unknown meta attribute '"+name+"' in model "+id );
   }

   /**
    * Computes the meta attribute row of an object.
    * 
    * @param object Object
    * @param neededNames Meta names to compute (null for all); the object id is always given.
    * 
    * @return One row of the meta attribute-set.
    */
   public final AttributeSet[] getObjectMetaAttributeSets( SpatialInformationObject object, AttributeNameList neededNames )
   {
      // One slot per meta attribute, placed by indexOf, so the order of the static set decides the
      // positions. Slots not filled below stay null.
      Object[] values = new Object[ metaAttributeSet.size() ];
      values[ metaAttributeSet.indexOf( META_OBJECT_ID.getName() ) ] = Long.valueOf( object.getObjectId() );

      SpatialObject spatialObject = object.getSpatialObject();
      // FirstZ is computed only when all names are wanted or the list asks for it, and only if the
      // first coordinate has Z. Example: a 2D point leaves the slot null, while a 3D point at z
      // 12.5 gives 12.5.
      if( spatialObject!=null && (neededNames==null || neededNames.containsAttribute( metaAttributeSet, META_FIRST_Z )) )
      {
         Coordinate[] coordinates = spatialObject.listCoordinates();
         if( coordinates!=null && coordinates.length>0 && CoordinateModel.hasZ( coordinates[ 0 ] ) )
            values[ metaAttributeSet.indexOf( META_FIRST_Z.getName() ) ] = Double.valueOf( coordinates[ 0 ].getZ() );
      }
      // The row carries the meta set id -1 and the object id, wrapped in a one-element array.
      return new AttributeSet[] { new AttributeSet( META_ATTRIBUTESET_ID, object.getObjectId(), values ) };
   }

   /*----------------------------------------------------------------------------------------*/
   /* Joins                                                                                  */
   /*----------------------------------------------------------------------------------------*/

   public final int getJoinDefinitionCount()
   {
      return joinDefinitions.size();
   }

   public final JoinDefinition getJoinDefinition( int index )
   {
      // Indexes follow the order the joins were added or read in.
      return joinDefinitions.get( index );
   }

   public final JoinDefinition[] listJoinDefinitions()
   {
      return joinDefinitions.toArray( new JoinDefinition[ 0 ] );
   }

   /**
    * Join whose target attribute-set has given name, null if none.
    */
   public final JoinDefinition findJoinDefinition( String targetAttributeSetName )
   {
      // The name match ignores case, unlike the id lookup below; the first join in list order
      // wins.
      for( JoinDefinition join : joinDefinitions )
         if( Strings.equalsIgnoreCase( join.getTargetAttributeSetName(), targetAttributeSetName ) ) return join;
      return null;
   }

   /**
    * Join whose target attribute-set has given id, null if none.
    */
   public final JoinDefinition findJoinDefinitionId( long targetAttributeSetId )
   {
      for( JoinDefinition join : joinDefinitions )
         if( join.getTargetAttributeSetId()==targetAttributeSetId ) return join;
      return null;
   }

   public final void addJoinDefinition( JoinDefinition join )
   {
      // Null is refused so the join lookups can call methods on every element.
      if( join==null ) throw new IllegalArgumentException( "ModelDefinition : Join definition cannot be null" );
      joinDefinitions.add( join );
   }

   public final void removeJoinDefinition( JoinDefinition join )
   {
      // Removal goes by equals; the targeted attribute-set stays in attributeSets.
      joinDefinitions.remove( join );
   }

   /*----------------------------------------------------------------------------------------*/

   /**
    * Checks that an object fits this model.
    * 
    * @return Description of the first problem, or null if the object fits.
    */
   public final String checkObject( SpatialInformationObject object )
   {
      SpatialObject spatialObject = object.getSpatialObject();
      // A type mismatch is accepted only when the model uses the legacy path type and the object
      // is any SpatialPath. An object without a spatial part passes this step.
      if( spatialObject!=null && spatialObject.getType()!=spatialObjectType
          && !(spatialObjectType==SpatialPath.LEGACY_TYPE && spatialObject instanceof SpatialPath) )
         return "Spatial object type "+spatialObject.getType()+" differs from the model type "+spatialObjectType;

      // Only the model's own sets are checked, so a row with the meta id -1 is reported as
      // undefined.
      for( int index=0; index<object.getAttributeSetCount(); index++ )
      {
         long setId = object.getAttributeSetAt( index ).getSetDefinitionId();
         if( indexOfAttributeSetId( setId )<0 ) return "Attribute-set "+setId+" is not defined";
      }
      return null;
   }

   /**
    * Deep copy.
    */
   public final ModelDefinition copy()
   {
      // Attribute-sets and joins are copied through their own copy methods. The strings and the
      // coordinate model are shared with the original.
      ModelDefinition copy = new ModelDefinition( id, name, coordinateModel, spatialObjectType, spatialGeometry );
      copy.userName = userName;
      copy.description = description;
      copy.userDescription = userDescription;
      for( AttributeSetDefinition set : attributeSets ) copy.attributeSets.add( set.copy() );
      for( JoinDefinition join : joinDefinitions ) copy.joinDefinitions.add( join.copy() );
      copy.primaryAttributeSet = primaryAttributeSet;
      copy.primaryAttribute = primaryAttribute;
      copy.mapTipAttributeSet = mapTipAttributeSet;
      copy.mapTipAttribute = mapTipAttribute;
      copy.dataType = dataType;
      copy.resourceName = resourceName;
      return copy;
   }

   @Override
   public final String toString()
   {
      return "[ModelDefinition:id="+id+",name='"+name+"',type="+spatialObjectType+",geometry="+spatialGeometry+
         ",attributeSets="+attributeSets.size()+",joins="+joinDefinitions.size()+"]";
   }

   /*----------------------------------------------------------------------------------------*/
   /* Static                                                                                 */
   /*----------------------------------------------------------------------------------------*/

   /**
    * Model with given id in a list, null if none.
    */
   public static ModelDefinition find( ModelDefinition[] definitions, long id )
   {
      // A null array gives null; the elements themselves must not be null.
      if( definitions==null ) return null;
      for( ModelDefinition definition : definitions )
         if( definition.getId()==id ) return definition;
      return null;
   }

   /**
    * Id of a model once the models of a resource are numbered from offset on.
    */
   public static long offsetModelId( long id, long offset )
   {
      // Example: id 3 with offset 1000 gives 1003.
      return Numbers.addLong( id, offset );
   }

   /**
    * Readable name of a spatial geometry.
    */
   public static String getGeometryDescription( int geometry )
   {
      // Example: 1 gives Line; negative values and 3 or more give Unknown.
      if( geometry>=0 && geometry<geometryDescriptions.length ) return geometryDescriptions[ geometry ];
      return "Unknown";
   }
}
