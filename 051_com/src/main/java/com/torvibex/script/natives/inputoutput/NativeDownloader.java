package com.torvibex.script.natives.inputoutput;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.natives.system.SByteArray;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.HTTPRequest;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This class implements the native class 'InputOutput.Downloader' of the TorviBex
 * scripting language.
 * 
 */
public final class NativeDownloader implements NativeFunctionClass {
	
        //Class name
        public static final String CLASSNAME="InputOutput.Downloader";
	
	//Function signature for 'InputOutput.Downloader.create'
	private static final FunctionDeclaration createFunction=FunctionDeclaration.parse(
		"function static Downloader create()");

	//Function signature for 'InputOutput.Downloader.getMethod'
	private static final FunctionDeclaration getMethodFunction=FunctionDeclaration.parse(
		"function String getMethod()");
	
	//Function signature for 'InputOutput.Downloader.setMethod'
	private static final FunctionDeclaration setMethodFunction=FunctionDeclaration.parse(
		"function Void setMethod(String method)");

	//Function signature for 'InputOutput.Downloader.addHeaderField'
	private static final FunctionDeclaration addHeaderFieldFunction=FunctionDeclaration.parse(
		"function Void addHeaderField(String fieldName,String fieldValue)");

	//Function signature for 'InputOutput.Downloader.removeHeaderField'
	private static final FunctionDeclaration removeHeaderFieldFunction=FunctionDeclaration.parse(
		"function Void removeHeaderField(String fieldName)");

	//Function signature for 'InputOutput.Downloader.getHeaderFieldValue'
	private static final FunctionDeclaration getHeaderFieldValueFunction=FunctionDeclaration.parse(
		"function String getHeaderFieldValue(String fieldName)");

	//Function signature for 'InputOutput.Downloader.getHeaderFieldNames'
	private static final FunctionDeclaration getHeaderFieldNamesFunction=FunctionDeclaration.parse(
		"function List<String> getHeaderFieldNames()");

	//Function signature for 'InputOutput.Downloader.getBasicAuthorization'
	private static final FunctionDeclaration getBasicAuthorizationFunction=FunctionDeclaration.parse(
		"function static String getBasicAuthorization(String username,String password)");

	//Function signature for 'InputOutput.Downloader.download'
	private static final FunctionDeclaration downloadFunction=FunctionDeclaration.parse(
		"function String download(String url,ByteArray postData,ByteArray responseData)");

	//Function signature for 'InputOutput.Downloader.downloadImage'
	private static final FunctionDeclaration downloadImageFunction=FunctionDeclaration.parse(
		"function BufferedImage downloadImage(String url)");

	//Function signature for 'InputOutput.Downloader.downloadText'
	private static final FunctionDeclaration downloadTextFunction=FunctionDeclaration.parse(
		"function String downloadText(String url)");

	//Function signature for 'InputOutput.Downloader.downloadXmlDocument'
	private static final FunctionDeclaration downloadXmlDocumentFunction=FunctionDeclaration.parse(
		"function XmlElement downloadXmlDocument(String url)");

	//Function signature for 'InputOutput.Downloader.getResponseContentType'
	private static final FunctionDeclaration getResponseContentTypeFunction=FunctionDeclaration.parse(
		"function String getResponseContentType()");

	//Function signature for 'InputOutput.Downloader.getResponseHeaderFieldValue'
	private static final FunctionDeclaration getResponseHeaderFieldValueFunction=FunctionDeclaration.parse(
		"function String getResponseHeaderFieldValue(String fieldName)");

	//Function signature for 'InputOutput.Downloader.getResponseHeaderFieldValues'
	private static final FunctionDeclaration getResponseHeaderFieldValuesFunction=FunctionDeclaration.parse(
		"function List<String> getResponseHeaderFieldValues(String fieldName)");

	//Function signature for 'InputOutput.Downloader.getResponseHeaderFieldNames'
	private static final FunctionDeclaration getResponseHeaderFieldNamesFunction=FunctionDeclaration.parse(
		"function List<String> getResponseHeaderFieldNames()");

	//Function signature for 'InputOutput.Downloader.getResponseError'
	private static final FunctionDeclaration getResponseErrorFunction=FunctionDeclaration.parse(
		"function String getResponseError()");


	//Function Call for function 'InputOutput.Downloader.create'.
	private static final FunctionCall createCall=new FunctionCall(){
		/**
		 * This function creates a new <CODE>InputOutput.Downloader</CODE> object.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Create the URLDownloader
			URLDownloader downloader=new URLDownloader();
			// The URLDownloader becomes the peer object of the script instance. Every other
			// instance function casts getPeerObject() back to it, so method, request headers and
			// the last response are all kept per script object.
			return new ObjectInstance(runtime.getClassDeclaration(CLASSNAME),downloader);
		}
	};

	//Function Call for function 'InputOutput.Downloader.getMethod'.
	private static final FunctionCall getMethodCall=new FunctionCall(){
		/**
		 * Returns the method that will be used to download a file.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			// A null method is exposed to the script as Void rather than as an empty string.
			String method=downloader.getDefaultMethod();
			if (method==null){
				return ObjectVoid.INSTANCE;
			} else {
				return new ObjectString(method);
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.setMethod'.
	private static final FunctionCall setMethodCall=new FunctionCall(){
		/**
		 * Sets the method that will be used to downalod files such as 'GET' or 'POST'.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String method=((ObjectString)parameters[0]).get();
			downloader.setDefaultMethod(method);
			return ObjectVoid.INSTANCE;
		}
	};

	//Function Call for function 'InputOutput.Downloader.addHeaderField'.
	private static final FunctionCall addHeaderFieldCall=new FunctionCall(){
		/**
		 * Adds a header field to be used in the request. If the field already
		 * exists, its value will be replaced.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String fieldName=((ObjectString)parameters[0]).get();
			String fieldValue=((ObjectString)parameters[1]).get();
			// The header map's put replaces any existing value for the same name, which gives
			// addHeaderField its replace semantics.
			downloader.getDefaultHeaderFields().put(fieldName,fieldValue);
			return ObjectVoid.INSTANCE;
		}
	};

	//Function Call for function 'InputOutput.Downloader.removeHeaderField'.
	private static final FunctionCall removeHeaderFieldCall=new FunctionCall(){
		/**
		 * Removes the specified header field . If the field doesn't exist does nothing.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String fieldName=((ObjectString)parameters[0]).get();
			// Removing a name that is not present leaves the map unchanged.
			downloader.getDefaultHeaderFields().remove(fieldName);
			return ObjectVoid.INSTANCE;
		}
	};

	//Function Call for function 'InputOutput.Downloader.getHeaderFieldValue'.
	private static final FunctionCall getHeaderFieldValueCall=new FunctionCall(){
		/**
		 * This function returns a header field value or null if the field doesn't
		 * exist.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String fieldName=((ObjectString)parameters[0]).get();
			//Get the value
			String value=downloader.getDefaultHeaderFields().get(fieldName);
			// A missing field maps to Void. The header names are matched exactly as given by the
			// script.
			if (value==null){
				return ObjectVoid.INSTANCE;
			} else {
				return new ObjectString(value);
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.getHeaderFieldNames'.
	private static final FunctionCall getHeaderFieldNamesCall=new FunctionCall(){
		/**
		 * Gets a list with the header field names of the request.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			//Create an array string
			String[] fieldNames=downloader.getDefaultHeaderFields().keySet().toArray(new String[0]);
			// The element type "String" matches the List<String> return type in the declared
			// signature.
			ObjectList fieldNamesList=new ObjectList("String");
			for (String name : fieldNames){
				fieldNamesList.add(new ObjectString(name));
			}
			return fieldNamesList;
		}
	};

	//Function Call for function 'InputOutput.Downloader.getBasicAuthorization'.
	private static final FunctionCall getBasicAuthorizationCall=new FunctionCall(){
		/**
		 * Gets the basic authorization field for the specified credentials.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			thisObject.getPeerObject();
			String username=((ObjectString)parameters[0]).get();
			String password=((ObjectString)parameters[1]).get();
			// This is a static script function, so only the two credential strings are used. The
			// encoding is entirely done by HTTPRequest.
			String basicAuthorization=HTTPRequest.getBasicAuthorization(username,password);
			return new ObjectString(basicAuthorization);
		}
	};

	//Function Call for function 'InputOutput.Downloader.download'.
	private static final FunctionCall downloadCall=new FunctionCall(){
		/**
		 * This function downloads the content of the specified URL to the response data array.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String url=((ObjectString)parameters[0]).get();
			SByteArray postData=(SByteArray)parameters[1].getPeerObject();
			SByteArray response=(SByteArray)parameters[2].getPeerObject();
			try{
				byte[] postDataArray=null;
				int postDataLength=0;
				if (postData!=null){
					postDataArray=postData.getArray();
					postDataLength=postData.getSize();
				}
				ByteArrayOutputStream output=new ByteArrayOutputStream(1024);
				// The post data is passed with its own length, taken from getSize() rather than
				// from the array, so the call controls how many bytes are sent. When the script
				// passes a ByteArray with no peer, the array stays null and the length 0.
				downloader.download(null,url,null,postDataArray,postDataLength,output,null);
				// The error is cleared only after the download returned without throwing, so
				// getResponseError reports the outcome of this call rather than an earlier one.
				downloader.setLastResponseError(null);
				// The response array is replaced only on success. After a failure it keeps
				// whatever it held before.
				response.setArray(output.toByteArray());
				return ObjectVoid.INSTANCE;
			} catch (Exception e){
				// On failure the message is both stored for getResponseError and returned. Success
				// returns Void, so a script tells the two cases apart by the return value.
				Message.printError("NativeDownloader",e,"Error during download '"+url+"'");
				downloader.setLastResponseError(e.getMessage());
				return new ObjectString(e.getMessage());
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.downloadImage'.
	private static final FunctionCall downloadImageCall=new FunctionCall(){
		/**
		 * This function downloads the specified URL as an image.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String url=((ObjectString)parameters[0]).get();
			try{
				// The capacity only sets the starting buffer size. The stream grows as needed for
				// larger responses.
				ByteArrayOutputStream output=new ByteArrayOutputStream(4096);
				// No post data is sent here, given as a null array with length 0. Request headers
				// come from the downloader's defaults.
				downloader.download(url,new String[0],new String[0],null,0,output,null);
				//If no error occur then the field is null
				downloader.setLastResponseError(null);
				//Get the content type
				String contentType=(downloader.getLastResponseHeaderFields().get("Content-Type")).get(0);
				byte[] data=output.toByteArray();
				BufferedImage image=ImageUtil.decodeImage(contentType,data,0,data.length);
				// The error field has already been cleared at this point. A Void result with no
				// response error therefore means the bytes were received but could not be decoded
				// into an image.
				if (image==null){
					return ObjectVoid.INSTANCE;
				} else {
					return new ObjectInstance(runtime.getClassDeclaration("Image.BufferedImage"),image);
				}
			} catch (Exception e){
				Message.printError("NativeDownloader",e,"Error during download '"+url+"'");
				downloader.setLastResponseError(e.getMessage());
				return ObjectVoid.INSTANCE;
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.downloadText'.
	private static final FunctionCall downloadTextCall=new FunctionCall(){
		/**
		 * This function downloads the specified URL as a text decoded as UTF-8.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String url=((ObjectString)parameters[0]).get();
			try{
				ByteArrayOutputStream output=new ByteArrayOutputStream(4096);
				downloader.download(url,new String[0],new String[0],null,0,output,null);
				//If no error occur then the field is null
				downloader.setLastResponseError(null);
				// The text is always decoded as UTF-8, whatever charset the response headers
				// declare.
				String charset=Strings.CHARSET_UTF8.name();
				byte[] data=output.toByteArray();
				String text=new String(data,0,data.length,charset);
				return new ObjectString(text);
			} catch (Exception e){
				Message.printError("NativeDownloader",e,"Error during download '"+url+"'");
				downloader.setLastResponseError(e.getMessage());
				return ObjectVoid.INSTANCE;
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.downloadXmlDocument'.
	private static final FunctionCall downloadXmlDocumentCall=new FunctionCall(){
		/**
		 * This function downloads the specified URL as an XML document and returns
		 * its root element.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String url=((ObjectString)parameters[0]).get();
			try{
				ByteArrayOutputStream output=new ByteArrayOutputStream(4096);
				downloader.download(url,new String[0],new String[0],null,0,output,null);
				// The error is cleared before parsing, so a parse failure overwrites it through
				// the catch below.
				downloader.setLastResponseError(null);
				byte[] data=output.toByteArray();
				// Only the root element is handed to the script. The parsed Document is not kept.
				Document document=XMLDocuments.readDocument(new ByteArrayInputStream(data));
				return new ObjectInstance(runtime.getRuntime().getClassDeclaration("XmlElement"),document.getDocumentElement());
			} catch (Exception e){
				Message.printError("NativeDownloader",e,"Error during download '"+url+"'");
				downloader.setLastResponseError(e.getMessage());
				return ObjectVoid.INSTANCE;
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.getResponseContentType'.
	private static final FunctionCall getResponseContentTypeCall=new FunctionCall(){
		/**
		 * Gets the MIME type of the response.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			// A missing header and a header with an empty value list both give Void. When several
			// values exist, only the first is returned.
			List<String> contentTypes=downloader.getLastResponseHeaderFields().get("Content-Type");
			if (contentTypes==null || contentTypes.isEmpty()){
				return ObjectVoid.INSTANCE;
			}
			String contentType=contentTypes.get(0);
			// The first list entry can itself be null, and that case also maps to Void instead of
			// an ObjectString.
			if (contentType==null){
				return ObjectVoid.INSTANCE;
			} else {
				return new ObjectString(contentType);
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.getResponseHeaderFieldValue'.
	private static final FunctionCall getResponseHeaderFieldValueCall=new FunctionCall(){
		/**
		 * Gets the first value of an specified field name or null if it doesn't
		 * exists.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String fieldName=((ObjectString)parameters[0]).get();
			List<String> values=downloader.getLastResponseHeaderFields().get(fieldName);
			if (values==null){
				return ObjectVoid.INSTANCE;
			} else {
				// This returns Void for an absent field and for a field with no values, the same
				// as getResponseContentType.
				if (values.size()==0){
					return ObjectVoid.INSTANCE;
				} else {
					return new ObjectString(values.get(0));
				}
			}
		}
	};

	//Function Call for function 'InputOutput.Downloader.getResponseHeaderFieldValues'.
	private static final FunctionCall getResponseHeaderFieldValuesCall=new FunctionCall(){
		/**
		 * Gets all the values of an specified field name. The list will be empty if the field doesn't exist.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			String fieldName=((ObjectString)parameters[0]).get();
			List<String> values=downloader.getLastResponseHeaderFields().get(fieldName);
			// This starts as an empty array, so an absent field yields an empty list rather than
			// Void, as the declared return type promises.
			String[] valuesArray=new String[0];
			//If values are found store them in the array
			if (values!=null){
				valuesArray=values.toArray(new String[0]);
			}
			//Put the array in an ObjectList
			ObjectList list=new ObjectList("String");
			for (String value : valuesArray){
				list.add(new ObjectString(value));
			}
			return list;
		}
	};

	//Function Call for function 'InputOutput.Downloader.getResponseHeaderFieldNames'.
	private static final FunctionCall getResponseHeaderFieldNamesCall=new FunctionCall(){
		/**
		 * Gets the names of the fields of the last response.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			//Create an array string
			String[] fieldNames=downloader.getLastResponseHeaderFields().keySet().toArray(new String[0]);
			ObjectList fieldNamesList=new ObjectList("String");
			for (String name : fieldNames){
				fieldNamesList.add(new ObjectString(name));
			}
			return fieldNamesList;
		}
	};

	//Function Call for function 'InputOutput.Downloader.getResponseError'.
	private static final FunctionCall getResponseErrorCall=new FunctionCall(){
		/**
		 * Gets the response error or null if no error occurs.
		 */
		@Override
		public ObjectModel callFunction(InstructionProcessor runtime,ObjectModel thisObject,ObjectModel[] parameters){
			//Get the URLDownloader
			URLDownloader downloader=(URLDownloader)thisObject.getPeerObject();
			// The error is set to the exception message when a download fails and cleared when a
			// download succeeds. Before any download it is whatever the new URLDownloader starts
			// with.
			String error=downloader.getLastResponseError();
			if (error==null){
				return ObjectVoid.INSTANCE;
			} else {
				return new ObjectString(error);
			}
		}
	};

        
	@Override
	public final boolean acceptsClass(ClassDeclaration declaration){
		// This literal must match CLASSNAME. Otherwise the class would be declared under one name
		// and bound under another.
		return declaration.getClassName().equals("InputOutput.Downloader");
	}

	@Override
	public final FunctionCall getNativeFunction(ClassDeclaration declaration,FunctionSignature signature){
		// The declarations are tried in this order and the first one that accepts the signature
		// wins. Every function declared for the class needs a branch here, or binding it throws.
		if (createFunction.accepts(signature)){
			return createCall;
		} else if (getMethodFunction.accepts(signature)){
			return getMethodCall;
		} else if (setMethodFunction.accepts(signature)){
			return setMethodCall;
		} else if (addHeaderFieldFunction.accepts(signature)){
			return addHeaderFieldCall;
		} else if (removeHeaderFieldFunction.accepts(signature)){
			return removeHeaderFieldCall;
		} else if (getHeaderFieldValueFunction.accepts(signature)){
			return getHeaderFieldValueCall;
		} else if (getHeaderFieldNamesFunction.accepts(signature)){
			return getHeaderFieldNamesCall;
		} else if (getBasicAuthorizationFunction.accepts(signature)){
			return getBasicAuthorizationCall;
		} else if (downloadFunction.accepts(signature)){
			return downloadCall;
		} else if (downloadImageFunction.accepts(signature)){
			return downloadImageCall;
		} else if (downloadTextFunction.accepts(signature)){
			return downloadTextCall;
		} else if (downloadXmlDocumentFunction.accepts(signature)){
			return downloadXmlDocumentCall;
		} else if (getResponseContentTypeFunction.accepts(signature)){
			return getResponseContentTypeCall;
		} else if (getResponseHeaderFieldValueFunction.accepts(signature)){
			return getResponseHeaderFieldValueCall;
		} else if (getResponseHeaderFieldValuesFunction.accepts(signature)){
			return getResponseHeaderFieldValuesCall;
		} else if (getResponseHeaderFieldNamesFunction.accepts(signature)){
			return getResponseHeaderFieldNamesCall;
		} else if (getResponseErrorFunction.accepts(signature)){
			return getResponseErrorCall;
		} else {
			// Reaching this branch means a signature of InputOutput.Downloader has no native
			// implementation. It is reported as a runtime exception while the function is being
			// bound.
			throw new RuntimeException("NativeDownloader : Cannot find function '"+signature.asString()+" in native class InputOutput.Downloader");
		}
	}
}
