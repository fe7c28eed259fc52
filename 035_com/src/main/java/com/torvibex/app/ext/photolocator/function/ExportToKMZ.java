package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.dataset.DefaultPhotoMapping;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.app.ext.photolocator.util.kml.Folder;
import com.torvibex.app.ext.photolocator.util.kml.KMLDocument;
import com.torvibex.app.ext.photolocator.util.kml.KMLFile;
import com.torvibex.app.ext.photolocator.util.kml.LookAt;
import com.torvibex.app.ext.photolocator.util.kml.Placemark;
import com.torvibex.app.ext.photolocator.util.kml.geometry.Point;
import com.torvibex.app.ext.photolocator.util.kml.style.Icon;
import com.torvibex.app.ext.photolocator.util.kml.style.IconStyle;
import com.torvibex.app.ext.photolocator.util.kml.style.Style;
import com.torvibex.tool.Angles;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

public class ExportToKMZ {
	
	public static final String MODULE = "ExportToKMZ";
	
	/**
	 * Shared by every temporary export and incremented per call, so each temporary file gets its
	 * own name.
	 */
	private static int counter = 0;
	
	private static DateFormat dayFormat=new SimpleDateFormat("dd MMM yyyy");
	/**
	 * "k:m" gives the hour as 1-24 and the minute unpadded, e.g. 9:05 prints as "9:5" and 00:05 as
	 * "24:5".
	 */
	private static DateFormat timeFormat=new SimpleDateFormat("k:m");

	/**
	 * Save the given list of photo's to an temporary export file..
	 * @param cache the thumbnail cache from where to load photo thumbnails.
	 * @param memo the metadata mappings for the description.
	 * @param photos the list of photo's to export.
	 * @param projectName name of the project.
	 * @param customLocation custom link location for the full image, or null to link to the local file.
	 * @return temporary file where the photo's are exported to.
	 * @throws Exception
	 */
	public static String exportToTemporary(I_ThumbnailProvider cache,TextMemo memo,List<Photo> photos, String projectName, String customLocation) throws Exception {
		// <TEMPDIR> is replaced through Settings. The counter is read before it is incremented, so
		// the first file is exportkmz_0.kmz.
		return export(Settings.replaceMetaMappings("<TEMPDIR>/exportkmz_"+(counter++)+".kmz"),cache, memo, photos, projectName, customLocation);
	}
	
	/**
	 * Writes a KMZ holding doc.kml, with one placemark per photo, plus one JPEG thumbnail per
	 * photo under thumbs/. An empty list gives an empty folder and no thumbnails. Returns the path
	 * it was given.
	 */
	public static String export(String file, I_ThumbnailProvider cache, TextMemo memo,List<Photo> photos, String projectName, String customLocation) throws Exception {
		
		Message.print(MODULE, "Export file : "+file);
		Message.print(MODULE, "Export project-name : "+projectName);
		Message.print(MODULE, "Export custom-location : "+customLocation);

		// create the kml document..
		Folder folder=new Folder();
		folder.name("GPS-Tagged Images");
		for(Photo photo:photos) { 
			
			String description = "<div align=\"center\"><table>";
			// This relative path must match the zip entry name written for the thumbnail and the
			// icon href, so the image resolves inside the archive.
			description += "<tr><td><center><img src='thumbs/"+photo.getFile().getName()+"'></a></center></td></tr>"; 
			description += "<tr><td><p>";

			// meta data...
			description += "<em>Filename</em>: "+photo.getFile().getName()+"<br/>";

			if(customLocation == null)
				description += "<em>Full Image</em>: <a href='file://"+photo.getFile().getPath()+"'>Link</a><br/>";
			else {
				String location = DefaultPhotoMapping.determineCustomLocation(customLocation, photo);
				description += "<em>Full Image</em>: <a href='"+location+"'>Link</a><br/>";
			}
			
			description += "<em>Day</em>: "+dayFormat.format(photo.getCreated())+"<br/>"; 
			description += "<em>Time</em>: "+timeFormat.format(photo.getCreated())+"<br/>";

			// memo attributes
			if(photo.getMemoValues()!=null) { 
				
				String[] memoValues = photo.getMemoValues();
				if(memoValues!=null) { 
					if(memo!=null) {
						
						// do with memo..
						for(String name : memo.getNames()) { 
							int index = memo.getNameIndex(name);
							if(index>0 && index<=memoValues.length) {
								// array starts with 0 !
								description += "<em>"+name+"</em>: "+memo.getValue(name, memoValues)+"<br/>";
							}
						}
					} else { 
						// 0 .. array length, 
						for(int c=0; c<memoValues.length; c++) { 
							description += "<em>"+"Field "+(c+1)+"</em>: "+ memoValues[c]+"<br/>";
						}
					}
				}
			}

			description += "</p></td></tr>";
			description += "</table>Exported using <a href=\"https://www.mapvendor.example\">MapVendor.</div>"; 

			// Longitude comes first, which is the KML coordinate order.
			Point point=new Point(photo.getLongitude(),photo.getLatitude());
			
			LookAt lookat=new LookAt(); 
			lookat.lon(photo.getLongitude());
			lookat.lat(photo.getLatitude());
			// KML LookAt units: tilt 70 degrees from straight down, range 100 metres from the
			// point.
			lookat.tilt(70);
			lookat.range(100);
			
			Placemark placemark=new Placemark(point);
			placemark.name(photo.getDisplayName());
			placemark.description(description);
			placemark.snippet("");
			placemark.visibility(true);
			placemark.lookAt(lookat);
			
			// set the icon (thumbnail) for the placemark...
			IconStyle iconStyle = new IconStyle();
			iconStyle.icon( new Icon("thumbs/"+photo.getFile().getName()));
			placemark.style( new Style().iconStyle(iconStyle));
			
			// set the orientation of the photo as the heading if available.
			if(photo.hasDirection()) {
				lookat.heading((new Float(Angles.deg(-photo.getDirection().doubleValue()+90))).floatValue());
			}
			
			folder.feature(placemark);
		}
		
		// setup a kml document, zip the kml document..

		// set the kml document..
		KMLDocument docElement=new KMLDocument(); 
		docElement.name(projectName);
		docElement.feature(folder);
			
		KMLFile kml=new KMLFile();
		kml.feature(docElement);
		
		// The whole DOM is built before the output file is opened, so a failure while building the
		// KML creates no file.
		Document document=XMLDocuments.newDocument();
		kml.addToNode(document);
				
		// open the zip stream...
		CursorManager.setBusyCursor();
		try { 
			
			ZipOutputStream zip=new ZipOutputStream(new FileOutputStream(file));
			
			// save the kml structure as doc.kml in the zip file...
			ZipEntry docEntry=new ZipEntry("doc.kml");
			zip.putNextEntry(docEntry);
			XMLDocuments.writeDocument(document, zip, true);
			zip.closeEntry();

			// loop through the photos...
			Message.print(MODULE, "Saving thumbnails..");
			
			for(Photo photo:photos) { 
				ZipEntry imgEntry=new ZipEntry("thumbs/"+photo.getFile().getName());
				zip.putNextEntry(imgEntry);
				
				// create a buffered image from the thumbnail image..
				Image thumb = cache.getThumbnailNow(photo.getFile()).getImage();
				// The image is redrawn into an RGB buffer without alpha, because the JPEG writer
				// does not take an alpha channel.
				BufferedImage buffer=new BufferedImage(thumb.getWidth(null),thumb.getHeight(null),BufferedImage.TYPE_INT_RGB);
				buffer.createGraphics().drawImage(thumb,0,0,null);
				
				// write the buffered image to the zip stream as jpeg...
				ImageIO.write(buffer,"jpeg",zip);
				
				zip.closeEntry();
			}
			Message.print(MODULE, "Exported "+photos.size()+" photo's.");
			
			// close the zip file..
			zip.close();
			
		} finally  { 
			CursorManager.clearBusyCursor();
		}
		
		return file;
	}
}
