/*
 * Builds the photo browser panel and ties it to a map interface. Each constructor creates a
 * PhotoBrowser and stores or builds the map. It then wires photo functions, listeners, a
 * LinkWithMap and the panel, either through setup or inline. Changes reported by the map, and each
 * new directory or file set, flow back through updatePhotoObjects, which asks the map to restore
 * every listed photo and repaints the browser. Double-clicking a photo runs the other way, asking
 * the map to find and focus it. This object is also handed to the mapping and to the default map
 * as the source of project name, custom location and template directory.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.dataset.DefaultMapInterface;
import com.torvibex.app.ext.photolocator.dataset.DefaultPhotoMapping;
import com.torvibex.app.ext.photolocator.dataset.I_EditHook;
import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.dataset.I_PhotoMapping;
import com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.ext.photolocator.photo.PhotoBrowser;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.thumb.DefaultThumbnailProvider;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PhotoLocator implements I_PhotoLocatorSettings
	{

	private JPanel panel;
	protected com.torvibex.app.ext.photolocator.dataset.I_MapInterface map;
	protected com.torvibex.app.ext.photolocator.photo.PhotoBrowser browser;
	/**
	 * Stays null when setup is given 3; setDataSet then returns false and the import setters skip
	 * updateEnabled.
	 */
	protected com.torvibex.app.ext.photolocator.function.PhotoFunctionGroup photofunctions;
	/**
	 * Created on every constructor path, so setLinkWithMap and getLinkWithMap can rely on it.
	 */
	protected LinkWithMap link;
	protected I_PhotoMapping mapping;
	private UIFDesktop desktop;

	public PhotoLocator()
		{
		this( null );
		}

	public PhotoLocator( UIFDesktop desktop )
		{
		// The only two-argument constructor takes an I_PhotoMapping, so null here means a
		// DefaultPhotoMapping built on the browser's thumbnail cache and a DefaultMapInterface
		// around it.
		this( desktop, null );
		}

	/**
	 * linkWithMap goes both to the browser and to setup, where the value 3 leaves out photo
	 * functions and listeners.
	 */
	public PhotoLocator( UIFDesktop desktop, com.torvibex.app.ext.photolocator.dataset.I_MapInterface<?, ?> map, int linkWithMap )
		{
		this.desktop = desktop;
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( new DefaultThumbnailProvider(), linkWithMap );
		this.map = map;
		setup( linkWithMap );
		}

	public PhotoLocator( UIFDesktop desktop, com.torvibex.app.ext.photolocator.dataset.I_MapInterface<?, ?> map, int preferredWidth, int preferredHeight )
		{
		this.desktop = desktop;
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( new DefaultThumbnailProvider(), preferredWidth, preferredHeight );
		this.map = map;
		setup( preferredHeight );
		}

	public PhotoLocator( UIFDesktop desktop, I_ThumbnailProvider thumbProvider, com.torvibex.app.ext.photolocator.dataset.I_MapInterface<?, ?> map, int preferredWidth, int preferredHeight, int thumbnailSize, int linkWithMap )
		{
		this.desktop = desktop;
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( thumbProvider, preferredWidth, preferredHeight, thumbnailSize, linkWithMap );
		this.map = map;
		setup( linkWithMap );
		}

	public PhotoLocator( UIFDesktop desktop, com.torvibex.app.ext.photolocator.dataset.I_MapInterface<?, ?> map, int preferredWidth, int preferredHeight, int thumbnailSize, int linkWithMap )
		{
		this.desktop = desktop;
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( new DefaultThumbnailProvider(), preferredWidth, preferredHeight, thumbnailSize, linkWithMap );
		this.map = map;
		setup( linkWithMap );
		}

	public PhotoLocator( UIFDesktop desktop, I_PhotoMapping mapping )
		{
		this.desktop = desktop;
		// Layout 1 is passed to the browser and to setup, so functions and listeners are always
		// wired here.
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( new DefaultThumbnailProvider(), 1 );
		if( mapping == null )
			{
			// Needs the browser first, since the default mapping is built on its thumbnail cache.
			mapping = new DefaultPhotoMapping( browser.getThumbnailCache() );
			}
		// The mapping gets its settings before DefaultMapInterface wraps it, and that map also
		// receives this object.
		mapping.setSettings( this );
		this.mapping = mapping;
		this.map = new DefaultMapInterface( this.desktop, this, this.mapping );
		setup( 1 );
		}

	public PhotoLocator( UIFDesktop desktop, I_PhotoMapping mapping, int preferredWidth, int preferredHeight )
		{
		this.desktop = desktop;
		this.browser = new com.torvibex.app.ext.photolocator.photo.PhotoBrowser( new DefaultThumbnailProvider(), preferredWidth, preferredHeight );
		if( mapping == null )
			{
			mapping = new DefaultPhotoMapping( browser.getThumbnailCache() );
			}

		mapping.setSettings( this );
		this.mapping = mapping;
		this.map = new DefaultMapInterface( this.desktop, this, this.mapping );

		// Wires the same functions, listeners and LinkWithMap as setup.
		this.photofunctions = new PhotoFunctionGroup( this.desktop, browser, map, this );
		this.map.addChangeListener( new com.torvibex.app.ext.photolocator.dataset.I_MapInterface.ChangeListener()
			{

			public void dataChanged()
				{
				updatePhotoObjects();
				}

			} );

		browser.getPhotoList().addListener( new PhotoList.Listener<Photo>()
			{

			public void photoSelectionDoubleclicked( PhotoList<Photo> list )
				{
				try
					{
					Object[] objects;
					// findPhoto may return null or an empty array; only the first match is
					// focused, and any exception is logged rather than passed on to the photo
					// list.
					if( (objects = map.findPhoto( list.getSelectedPhoto() )) != null )
						{
						if( objects.length > 0 )
							{
							map.focus( objects[ 0 ] );
							}
						}
					}
				catch( Exception e )
					{
					Message.printError( "PhotoLocator", e, "Error while finding photo." );
					}

				}

			public void photoSelectionChanged( PhotoList<Photo> list )
				{
				photofunctions.updateEnabled();
				}

			public void photoSelectionRightclicked( PhotoList<Photo> list )
				{
				}

			public void photoHovered( PhotoList<Photo> list )
				{
				}

			public void photosCleared( PhotoList<Photo> list )
				{
				}

			public void photoAdded( PhotoList<Photo> list, Photo photo )
				{
				}

			public void photoChanged( PhotoList<Photo> list, Photo photo )
				{
				photofunctions.updateEnabled();
				}

			public void photoRemoved( PhotoList<Photo> list, Photo photo )
				{
				}

			} );

		// Unlike setup this path has no layout 3 branch, so photofunctions is never null after
		// this constructor.
		this.link = new LinkWithMap( map, browser.getPhotoList() );
		this.panel = OrbitComponents.createPanel();
		panel.setLayout( new BorderLayout() );
		panel.add( browser.getComponent(), BorderLayout.CENTER );
		}

	private void setup( int linkWithMap )
		{
		// layout 3 gets no photo functions and no map listeners
		if( linkWithMap != 3 )
			{
			this.photofunctions = new PhotoFunctionGroup( desktop, browser, map, this );
			this.map.addChangeListener( new com.torvibex.app.ext.photolocator.dataset.I_MapInterface.ChangeListener()
				{

				public void dataChanged()
					{
					updatePhotoObjects();
					}

				} );

			browser.getPhotoList().addListener( new PhotoList.Listener<Photo>()
				{

				public void photoSelectionDoubleclicked( PhotoList<Photo> list )
					{
					try
						{
						Object[] objects;
						if( (objects = map.findPhoto( list.getSelectedPhoto() )) != null )
							{
							if( objects.length > 0 )
								{
								map.focus( objects[ 0 ] );
								}
							}
						}
					catch( Exception e )
						{
						Message.printError( "PhotoLocator", e, "Error while finding photo." );
						}

					}

				// Selection and photo changes re-evaluate which photo functions are enabled; the
				// other events need no action.
				public void photoSelectionChanged( PhotoList<Photo> list )
					{
					photofunctions.updateEnabled();
					}

				public void photoSelectionRightclicked( PhotoList<Photo> list )
					{
					}

				public void photoHovered( PhotoList<Photo> list )
					{
					}

				public void photosCleared( PhotoList<Photo> list )
					{
					}

				public void photoAdded( PhotoList<Photo> list, Photo photo )
					{
					}

				public void photoChanged( PhotoList<Photo> list, Photo photo )
					{
					photofunctions.updateEnabled();
					}

				public void photoRemoved( PhotoList<Photo> list, Photo photo )
					{
					}
				} );
			}
		// The link and the panel are built for every layout, including 3.
		link = new LinkWithMap( map, browser.getPhotoList() );
		panel = OrbitComponents.createPanel();
		panel.setLayout( new BorderLayout() );
		panel.add( browser.getComponent(), BorderLayout.CENTER );
		}

	public I_ThumbnailProvider getThumbnailCache()
		{
		return browser.getThumbnailCache();
		}

	public JComponent getComponent()
		{
		return panel;
		}

	public PhotoFunctionGroup getPhotoFunctionGroup()
		{
		return photofunctions;
		}

	public boolean setDataSet( I_DataSet dataSet ) throws Exception
		{
		// Without photo functions (layout 3) no dataset is applied and false is returned, which
		// PropertiesPanel treats as a rejected dataset.
		if( photofunctions == null )
			{
			return false;
			}
		// The map's verdict is returned only after the photos are restored against the new dataset
		// and the functions are refreshed.
		boolean valid = map.setDataSet( dataSet );
		updatePhotoObjects();
		photofunctions.updateEnabled();
		return valid;
		}

	public void setEditHook( I_EditHook hook )
		{
		map.setEditHook( hook );
		}

	public void setImportDirectory( String directory )
		{
		// The browser returns a TextMemo for the directory, which the map uses; the file-list
		// setters below clear it to null instead.
		TextMemo memo = browser.setDirectory( new File( directory ) );
		map.setMemo( memo );
		updatePhotoObjects();
		if( photofunctions != null )
			{
			photofunctions.updateEnabled();
			}
		}

	public String getImportDirectory()
		{
		return browser.getDirectory().getPath();
		}

	public void setImportFiles( File[] files )
		{
		browser.setFiles( files );
		map.setMemo( null );
		updatePhotoObjects();
		if( photofunctions != null )
			{
			photofunctions.updateEnabled();
			}
		}

	public void setImportFilesWithAttributeImage( File[] files )
		{
		browser.setFiles( files );
		map.setMemo( null );

		final PhotoLocator locator = this;
		// Restores all photos in one call, instead of one by one as updatePhotoObjects does.
		map.restorePhotos( locator.browser.getPhotoList().listPhotos() );
		locator.browser.repaint();

		if( photofunctions != null )
			{
			photofunctions.updateEnabled();
			}
		}

	public List<File> getImportFiles()
		{
		return browser.getFiles();
		}

	/**
	 * Runs on every map change and import: each photo is restored from the map, then one repaint
	 * covers them all.
	 */
	protected void updatePhotoObjects()
		{
		for( Photo photo : browser.getPhotoList().listPhotos() )
			{
			map.restorePhoto( photo );
			}
		browser.repaint();
		}
	/**
	 * Holds the canonical form produced by setCustomLocation, not the raw text.
	 */
	public String customLocation;

	public void setCustomLocation( String customLocation )
		{
		this.customLocation = canonicalLocation( customLocation );
		Message.print( "PhotoLocator", "Custom location set : " + this.customLocation );
		}

	private static String canonicalLocation( String customLocation )
		{
		String value;
		// Meta mappings are expanded first, then getCanonicalPath makes the result absolute, e.g.
		// a relative "pics" becomes the working directory plus "pics".
		value = Settings.replaceMetaMappings( customLocation );

		// falls back to the mapped value when it is not a usable file path
		try
			{
			value = new File( value ).getCanonicalPath();
			Message.print( "PhotoLocator", "Canonical path is " + value );
			}
		catch( Exception e )
			{
			}

		return value;
		}

	public String getCustomLocation()
		{
		return customLocation;
		}
	public String projectName;

	public void setProjectName( String projectName )
		{
		this.projectName = projectName;
		}

	public String getProjectName()
		{
		return projectName;
		}
	public String templateDir;

	public void setTemplateDir( String templateDir )
		{
		this.templateDir = templateDir;
		}

	public String getTemplateDir()
		{
		return templateDir;
		}

	public void setLinkWithMap( boolean link )
		{
		this.link.setEnabled( link );
		}

	public boolean getLinkWithMap()
		{
		return this.link.isEnabled();
		}

	public I_MapInterface getMap()
		{
		return map;
		}

	public void close()
		{
		}

	public PhotoBrowser getBrowser()
		{
		return browser;
		}

	public I_DataSet createTemplate( String name )
		{
		String file;
		// Null means the user cancelled; the dialog offers shp and ovf files and starts from the
		// given name.
		if( (file = FileSelection.selectWriteFile( null, panel, name, new String[]
				{ "shp", "ovf" }, new String[]
					{ "ESRI Shape format", "Orbit Vector File" } )) != null )
			{

			try
				{
				// The mapping points at the chosen file only while the template is created, then
				// is set back to the previous dataset name.
				String dataSetName = mapping.getDataSet();
				mapping.setDataSet( file );

				// Only a DefaultMapInterface can build templates, because its attribute mapping
				// and static createTemplate are used.
				if( map instanceof DefaultMapInterface == false )
					{
					return null;
					}

				DefaultMapInterface defaultMap = (DefaultMapInterface) map;
				// Needs a desktop, whose viewport supplies the client.
				I_DataSet dataSet = DefaultMapInterface.createTemplate( desktop.getViewport().getOrbitClient(), defaultMap.getAttributeMapping(), this, file );
				mapping.setDataSet( dataSetName );
				return dataSet;
				}
			catch( Exception e )
				{
				// Failures are logged and fall through to the null return.
				Message.printError( "PhotoLocator", e, "Error while creating dataset." );
				}
			}
		return null;
		}
	}
