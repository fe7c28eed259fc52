package com.torvibex.detection;

import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers for the detector XML stored in the DETECTOR attribute of the "Attributes" set.
 * Not instantiable.
 */
public final class DetectionAttributes {
	/**
	 * Returns the CRS used by detection models.
	 */
	public static final String DETECTION_CRS="3395";

	/**
	 * Returns the name of the XML element with detector results.
	 */
	public static final String ELEMENT_DETECTOR="DETECTOR";

	/**
	 * The types must match the casts in getGroupID and getCreatedDate, which read GROUP_ID as
	 * Integer and CREATE_DATE_TIME as String.
	 */
	private static final AttributeDefinition GROUP_ID_ATTRIBUTE = new AttributeDefinition("GROUP_ID", null,4,null);
	private static final AttributeDefinition CREATE_DATE_TIME_ATTRIBUTE = new AttributeDefinition("CREATE_DATE_TIME", null,8,null);
	private static final AttributeDefinition DETECTOR_ATTRIBUTE=new AttributeDefinition("DETECTOR", null,8,null);
	
	/**
	 * Returns the attribute set definition for detection.
	 * 
	 * @return Attribute set definition for detection.
	 */
	public static AttributeSetDefinition getAttributeSetDefinition() {
		// A new set is built on each call, so callers can change it without affecting other
		// callers.
		AttributeSetDefinition asd=new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
		asd.add(DETECTOR_ATTRIBUTE);
		return asd;
	}
	
	public static AttributeSetDefinition getFullAttributeSetDefinition() {
		AttributeSetDefinition asd=new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
		// Add order sets the attribute order: the full set puts DETECTOR last, after the group id
		// and date.
		asd.add(GROUP_ID_ATTRIBUTE);
		asd.add(CREATE_DATE_TIME_ATTRIBUTE);
		asd.add(DETECTOR_ATTRIBUTE);
		return asd;
	}
	
	public static final String PLANAR_IMG_TYPE="planar";
	public static final String PANORAMA_IMG_TYPE="panorama";
	
	/**
	 * Reads a list of detector elements.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return List of detector elements or null.
	 */
	private static Element[] readDetectorElements(ModelDefinition md,SpatialInformationObject object) {
		if(md==null) return null;
		if(object==null) return null;
		try {
			// The value must be a String of XML. Any other type fails the cast below; that error
			// is caught, logged and gives null.
			Object obj=object.getAttribute(md,"Attributes",DetectionAttributes.ELEMENT_DETECTOR);
			if(obj==null) return null;
			String xml=(String)obj;
			Document document=XMLDocuments.readDocumentText(xml,false);
			// Text that cannot be turned into a document counts as having no detector elements.
			if(document==null) return null;
			
			Element rootElement=document.getDocumentElement();
			// Each child element of the root is one detector attribute: its tag name is the key
			// and its text is the value.
			Element[] detectorElements=XMLDocuments.getChildren2(rootElement,null);
			return detectorElements;
		} catch(Exception e) {
			// Errors are logged, never thrown; callers only see null.
			Message.printError("DetectionAttributes",e,"Error while get detector elements.");
			return null;
		}
	}

	/**
	 * Returns the value of a detector attribute.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @param name Attribute name.
	 * @return Attribute value or null.
	 */
	public static String getDetectorValue(ModelDefinition md,SpatialInformationObject object,String name) {
		// Callers pass the bare name. The stored tag carries the prefix, e.g. HEIGHT is looked up
		// as PREFIX_HEIGHT.
		name=getFD(name); // 'FD_' prefix.
		HashMap<String,Object> fDetectorList=getDetectorList(md,object);
		// getDetectorList never returns null, so no check is needed here.
		Object val=fDetectorList.get(name);
		if(val==null) return null;
		return (String)val;
	}
	
	/**
	 * Returns a list of detector attributes.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return List of detector attributes.
	 */
	public static HashMap<String,Object> getDetectorList(ModelDefinition md,SpatialInformationObject object) {
		HashMap<String,Object> attributes=new HashMap<String,Object>();
		if(md==null) return attributes;
		if(object==null) return attributes;
		try {
			Element[] detectorElements=readDetectorElements(md,object);
			if(detectorElements==null) return attributes;
			for(int i=0;i<detectorElements.length;i++) {
				Element detectorElement=detectorElements[i];
				String name=detectorElement.getTagName();
				String value=detectorElement.getTextContent();
				// If two elements share a tag name, the later one overwrites the earlier.
				attributes.put(name,value);
			}
			return attributes;
		} catch(Exception e) {
			Message.printError("DetectionAttributes",e,"Error while get detector list.");
			return attributes;
		}
	}

	/**
	 * Returns a list of XML parameters of a detector.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return List of XML parameters of a detector.
	 */
	public static String[] getDetectorXMLParameters(ModelDefinition md,SpatialInformationObject object) {
		try {
			if(md==null) return new String[0];
			if(object==null) return new String[0];
			Element[] detectorElements=readDetectorElements(md,object);
			if(detectorElements==null) return new String[0];
			ArrayList<String> attributes=new ArrayList<String>();
			for(int i=0;i<detectorElements.length;i++) {
				Element detectorElement=detectorElements[i];
				String name=detectorElement.getTagName();
				// Duplicate tag names are kept, in document order.
				attributes.add(name);
			}
			return attributes.toArray(new String[0]);
		} catch(Exception e) {
			Message.printError("DetectionAttributes",e,"Error while get detector xml parameters.");
			return new String[0];
		}
	}

	public static String getDetectorAttributeValue(ModelDefinition md,SpatialInformationObject object,String attributeName) {
		if(md==null) return null;
		if(object==null) return null;
		if(attributeName==null) return null;
		try {
			Element[] detectorElements=readDetectorElements(md,object);
			if(detectorElements==null) return null;
			for(int i=0;i<detectorElements.length;i++) {
				Element detectorElement=detectorElements[i];
				String name=detectorElement.getTagName();
				// Matches the name exactly as given, with no prefix added. The first match wins,
				// unlike getDetectorList where the last one does.
				if(name.equals(attributeName)) {
					String value=detectorElement.getTextContent();
					return value;
				}
			}
			return null;
		} catch(Exception e) {
			Message.printError("DetectionAttributes",e,"Error while get detector attribute value.");
			return null;
		}
	}
	
	/**
	 * Returns the value of the 'detector' attribute of the specified object.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return Value of the 'detector' attribute of the specified object.
	 */
	public static Object getDetectorValue(ModelDefinition md,SpatialInformationObject object) {
		// md and object must be non-null. This method does not guard against null.
		AttributeSetDefinition as=md.findAttributeSet("Attributes");
		Object obj=null;
		int detectorIndex=-1;
		if(as!=null) detectorIndex=as.indexOf(ELEMENT_DETECTOR);
		if(detectorIndex>=0) {
			obj=object.getAttribute(md,as.getName(),ELEMENT_DETECTOR);
			// An unset value is replaced by the default for its type. Null comes back only when
			// the set or the DETECTOR attribute does not exist.
			if(obj==null) {
				AttributeDefinition attributeDefinition=as.get(detectorIndex);
				int attributeType=attributeDefinition.getType();
				obj=AttributeTypes.getDefaultValue(attributeType);
			}
		}
		return obj;
	}

	/**
	 * Returns the 'Group ID' attribute.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return 'Group ID' attribute.
	 */
	public static int getGroupID(ModelDefinition md,SpatialInformationObject object) {
		// Unboxing throws NullPointerException if GROUP_ID is unset, and the cast throws if it is
		// not an Integer.
		Integer groupID=(Integer)object.getAttribute(md,"Attributes","GROUP_ID");
		return groupID;
	}
	
	/**
	 * Returns the 'Create Date Time' attribute.
	 * 
	 * @param md Model definition.
	 * @param object Spatial information object.
	 * @return 'Create Date Time' attribute.
	 */
	public static String getCreatedDate(ModelDefinition md,SpatialInformationObject object) {
		String createDate=(String)object.getAttribute(md,"Attributes","CREATE_DATE_TIME");
		return createDate;
	}
	
	/**
	 * Returns the 'FD_AttributeName' string.
	 * 
	 * @param name Attribute name.
	 * @return 'FD_AttributeName' string.
	 */
	public static String getFD(String name) {
		// Builds the stored key, e.g. X gives PREFIX_X.
		return DetectorAttributeFunctionLibrary.PREFIX+"_"+name;
	}
	
	/**
	 * Returns the 'FD AttributeName' string.
	 * 
	 * @param name Attribute name.
	 * @return 'FD AttributeName' string.
	 */
	public static String getFDUsername(String name) {
		// Display form with a space. startWithFD and getUsername recognise only the underscore
		// form.
		return DetectorAttributeFunctionLibrary.PREFIX+" "+name;
	}
	
	/**
	 * Returns true if the attribute name starts by 'FD_'.
	 * 
	 * @param name Attribute name.
	 * @return True if the attribute name starts by 'FD_'.
	 */
	public static boolean startWithFD(String name) {
		// Null is treated as not prefixed.
		if(name==null) return false;
		if(name.startsWith(DetectorAttributeFunctionLibrary.PREFIX+"_")) return true;
		return false;
	}
	
	/**
	 * Returns the attribute name by removing the 'FD_' prefix if necessary.
	 * 
	 * @param name Attribute name.
	 * @return Attribute name without the 'FD_' prefix.
	 */
	public static String getUsername(String name) {
		// name must be non-null. replace removes every occurrence, not only the leading one:
		// P_A_P_B, with P as the prefix, becomes A_B.
		if(name.startsWith(DetectorAttributeFunctionLibrary.PREFIX+"_")) {
			return name.replace(DetectorAttributeFunctionLibrary.PREFIX+"_","");
		}
		return name;
	}
	
	/**
	 * Not instantiable; only static members.
	 */
	private DetectionAttributes() {
	}
}
