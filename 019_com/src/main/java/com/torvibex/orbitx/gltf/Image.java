/*
 * Holds one glTF image and produces an ImageLoader for it from one of three sources: a buffer
 * view, an inline data URI, or a file read through the model's asset path. initialize must follow
 * construction; it reads the DataKey according to the model version. URI and data-URI loaders are
 * made at once, with the file extension or the mime type picking the loader. For buffer views,
 * getImageLoader makes the loader lazily once the view's data exists, and isLoadingData reports
 * true until a loader exists and has finished loading.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderJPG;
import com.torvibex.tool.image.util.ImageLoaderKTX;
import com.torvibex.tool.image.util.ImageLoaderPNG;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.awt.Rectangle;

// An image that can be referenced from all primitives.

public class Image
{
private Model model;
private DataKey dataKey;

private int index;
private String name;

private String uri;
private String mimeType;

// The data buffer the image loader reads from, or null if no data
// has been loaded yet.
private ByteBufferRange data;
private ImageLoader loader;
private BufferView bufferView;

////////////////////////////////////////////////////
////////////////////////////////////////////////////

public Image(Model model, DataKey dataKey, int index)
{
this.model = model;
this.dataKey = dataKey;

this.index = index;

// Version 1 uses the key's name; otherwise the index as text, so index 3 gives "3".
name = (model.getVersion() == 1 ? dataKey.getName() : ("" + index));

uri = null;
mimeType = null;
data = null;
loader = null;
bufferView = null;
}

public int getIndex()
{
return index;
}

public String getName()
{
return name;
}

////////////////////////////////////////////////////
////////////////////////////////////////////////////

private static ImageLoader createLoader(Model model, String mime,
        ByteBufferRange d, int index, ViewUpdateProvider updater)
{
// Mime types are matched ignoring case, and both jpeg spellings give a JPG loader. The whole range
// is passed with an empty rectangle. An unknown type prints a message and returns null, which
// leaves isLoadingData true.
if(Model.DEBUG)
{
Message.print("Image", "Creating mime '" + mime + "' loader for image " + index);
}

if(Strings.equalsIgnoreCase(mime, "image/jpeg"))
        return new ImageLoaderJPG(d.getBuffer(),
                d.getOffset(), d.getSize(),
                new Rectangle(0, 0, 0, 0), updater);

if(Strings.equalsIgnoreCase(mime, "image/jpg"))
        return new ImageLoaderJPG(d.getBuffer(),
                d.getOffset(), d.getSize(),
                new Rectangle(0, 0, 0, 0), updater);

if(Strings.equalsIgnoreCase(mime, "image/png"))
        return new ImageLoaderPNG(d.getBuffer(),
                d.getOffset(), d.getSize(),
                new Rectangle(0, 0, 0, 0), updater);

if(Strings.equalsIgnoreCase(mime, "image/ktx"))
        return new ImageLoaderKTX(model.getFileName(), d.getBuffer(),
                d.getOffset(), d.getSize(),
                new Rectangle(0, 0, 0, 0), updater);

Message.print("Image", "Failed to find an image loader for mime type '" +
        mime + "'");

return null;
}

private Image loadUri(String uri)
{
try
{
// An inline buffer from the model is tried first. Only when there is none is the file read, and
// its length added to the model's load size.
ByteBufferRange data = model.checkInlineBuffer(uri);

if(data == null)
{
if(Model.DEBUG)
{
Message.print("Image", "Loading image " + index + " '" + uri + "'");
}

String fn = model.getAssetFileName(uri);
byte [] buffer = FileSystem.readFile(fn);

model.addLoadSize(buffer.length);

if(Model.DEBUG)
{
Message.print("Image", "Loaded image " + index + " (size " + buffer.length + ")");
}

data = ByteBufferRange.wrap(buffer);
}

ViewUpdateProvider updater = model.getViewUpdater();

// The extension comes from the uri field, which initialize sets to the same value before each
// call. It is matched ignoring case, and no match leaves loader null.
String ext = FileSystem.getExtension(this.uri);

if(Model.DEBUG)
{
Message.print("Image", "Creating uri '" + ext + "' loader for image " + index);
}

ImageLoader loader = null;

if(loader == null && Strings.equalsIgnoreCase(ext, "jpeg"))
loader = new ImageLoaderJPG(data.getBuffer(), data.getOffset(),
data.getSize(), new Rectangle(0, 0, 0, 0), updater);

if(loader == null && Strings.equalsIgnoreCase(ext, "jpg"))
loader = new ImageLoaderJPG(data.getBuffer(), data.getOffset(),
data.getSize(), new Rectangle(0, 0, 0, 0), updater);

if(loader == null && Strings.equalsIgnoreCase(ext, "png"))
loader = new ImageLoaderPNG(data.getBuffer(), data.getOffset(),
data.getSize(), new Rectangle(0, 0, 0, 0), updater);

if(loader == null && Strings.equalsIgnoreCase(ext, "ktx"))
loader = new ImageLoaderKTX(model.getFileName(), data.getBuffer(),
data.getOffset(), data.getSize(), new Rectangle(0, 0, 0, 0), updater);

if(loader == null)
{
Message.print("Image", "Failed to find an image loader for uri '" +
        this.uri + "'");
}

// Fields are set only when no exception occurred; on failure the error is printed and this is
// returned with loader and data unchanged.
this.loader = loader;
this.data = data;

return this;
}
catch(Exception e)
{
Message.printError("Image", e, "Error while loading image '" + uri + "'");
}

return this;
}

////////////////////////////////////////////////////
////////////////////////////////////////////////////

public boolean isLoadingData()
{
// True while there is no loader, for example an unknown mime type or view data not yet available,
// or while the loader has not finished.
ImageLoader loader = getImageLoader();

if(loader == null) return true;

if(!loader.isLoaded())
{
return true;
}

return false;
}

public boolean hasData()
{
// True once a data range has been stored by loadUri, the data-URI branch or getImageLoader, even
// when no loader matched.
if(data != null) return true;

return false;
}

////////////////////////////////////////////////////
////////////////////////////////////////////////////

public void initialize()
{
// For version 1, the uri is read only when there is no KHR_binary_glTF extension.
if(model.getVersion() == 1)
{
// A KHR_binary_glTF extension takes the image from a buffer view; without it the uri is loaded.
DataKey ext = dataKey.getChild("extensions");
DataKey binglTF = (ext != null ? ext.getChild("KHR_binary_glTF") : null);

if(binglTF != null)
{
String bv = binglTF.getChildValue("bufferView", "");

bufferView = model.getBufferView(bv);
mimeType = binglTF.getChildValue("mimeType", "");
}
else
{
uri = dataKey.getChildValue("uri", "");

if(Strings.getLength(uri) > 0)
{
loadUri(uri);
}
}
}

// The s3tc extras set bufferView and mimeType first, but a top-level bufferView key overrides
// both. Without that key the uri branch runs while an s3tc buffer view may still be set.
if(model.getVersion() == 2)
{
DataKey extra = dataKey.getChild("extras");

if(extra != null)
{
DataKey compress = extra.getChild("compressedImage3DTiles");

if(compress != null)
{
DataKey s3tc = compress.getChild("s3tc");

if(s3tc != null)
{
String bv = s3tc.getChildValue("bufferView", "");

bufferView = model.getBufferView(bv);
mimeType = s3tc.getChildValue("mimeType", "");
}
}
}

String bv = dataKey.getChildValue("bufferView", "");

if(Strings.getLength(bv) > 0)
{
mimeType = dataKey.getChildValue("mimeType", "");
bufferView = model.getBufferView(bv);
// For example, bufferView "4" gives the uri "BufferView:4".
uri = "BufferView:" + bv;
}
else
{
uri = dataKey.getChildValue("uri", "");

if(Strings.getLength(uri) > 0)
{
MString murl = new MString("");
// Buffer.decodeDataUri fills murl with a mime type, which is used only when the key gives none. If it
// returns null, the uri is loaded as a file.
byte [] data = Buffer.decodeDataUri(uri, "Image " + index, murl);

if(data != null)
{
// An explicit mimeType key wins over the one taken from the data URI.
mimeType = dataKey.getChildValue("mimeType", murl.get());

ByteBufferRange d = ByteBufferRange.wrap(data);

this.loader = createLoader(model, mimeType, d, index, model.getViewUpdater());
this.data = d;
}
else
{
loadUri(uri);
}
}
}
}

if(Model.DEBUG)
{
if(bufferView != null)
{
Message.print("Image", "Created image '" + name +
        "' (" + mimeType + ") from buffer view '" + bufferView.getName() + "'");
}
else
{
Message.print("Image", "Created image '" + name +
        "' (" + mimeType + ") without buffer view");
}
}

// Creates a buffer-view loader now if the view's data is already available.
getImageLoader();
}

public String getURI()
{
return uri;
}

public ImageLoader getImageLoader()
{
// A null view data result is not cached, so later calls try again until the data arrives.
if(bufferView != null && loader == null)
{
ByteBufferRange d = bufferView.getViewData();

if(d == null)
{
return null;
}

loader = createLoader(model, mimeType, d, index, model.getViewUpdater());
data = d;
}

return loader;
}

////////////////////////////////////////////////////
////////////////////////////////////////////////////

//////////////////////////
// End of class: Image
//////////////////////////
}
