/*
 * Holds the telco state (transmitter, ordered highlight volumes, selected index, settings) and
 * changes it from two sides: the public methods a UI calls, and measuredPositions, which the
 * MeasureManager calls because the constructor registers this object. Measuring runs in order:
 * startMeasureTransmitter, where one point fixes the transmitter, then startMeasureReceiver, where
 * each line adds a cylinder. Every change to the volume list ends in applyVolumes, which gives the
 * point cloud layers a copy, repaints and notifies; other changes only notify the single listener.
 * getSavedBuffer and actionOpenWithDocumentText turn the transmitter and volumes into Properties
 * text and back.
 */
package com.torvibex.app.ext.telco.manager;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.pointcloud.rendergl.HighlightVolume;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureMode;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Telecom line-of-sight check in the point cloud: a transmitter position and receivers are
 * measured in the viewers (telco point and telco line measure modes). Each receiver gives a
 * highlight volume, a cylinder from the transmitter to the receiver with the set radius and color,
 * which the point cloud layers of the viewers highlight. The state can be saved as a document
 * and opened again.
 */
public final class TelcoManager
        implements
            MeasureListener
{
    /**
     * Starts and stops the telco measures and also supplies the viewers whose layers get the
     * volumes.
     */
    private MeasureManager measureManager;
    /** Only one listener is kept; a second addTelcoListener replaces the first. */
    private TelcoListener listener;

    /**
     * Only stored and announced here; nothing in this class reads it.
     */
    private String option = null;
    /** The measure mode running for the telco check, 0 when none. */
    private int activeMode = 0;
    /**
     * Null until a telco point is measured or a document with a transmitter is opened; every
     * receiver cylinder starts here.
     */
    private CRSCoordinate transmitterPosition = null;
    /**
     * The list order is the order of selection stepping and of the saved document; layers only
     * ever get copies of the list.
     */
    private ArrayList<HighlightVolume> highlightVolumes = new ArrayList<HighlightVolume>();
    /**
     * Index into highlightVolumes, or -1 for no selection; adding, removing and loading all move
     * it to the last volume.
     */
    private int selectedIndex = -1;
    /**
     * Never reset, also not on load: after two measured receivers it is 3, so opening a document
     * with two volumes gives them ids 3 and 4.
     */
    private int nextVolumeId = 1;

    /**
     * These four flags are only stored and announced here; nothing in this class reads them.
     */
    private boolean highlightObstructions = true;
    private boolean highlightHiddenObjects = false;
    private boolean displayInformation = true;
    private boolean freeTransmitterPosition = false;
    private boolean applyFresnelCalculation = false;
    /**
     * Radius and color apply only to volumes created later; existing volumes keep their own.
     */
    private double radius = 1.0;
    /**
     * Kept as text and parsed per new volume, falling back to red when it cannot be parsed.
     */
    private String color = Colors.toString(Color.RED);

    /**
     * The function group is not used: the measure functions come with the measure manager.
     */
    public TelcoManager(MeasureManager measureManager, ViewportFunctionGroup functionGroup)
    {
        this.measureManager = measureManager;
        // Without this registration measuredPositions would never be called and measuring would
        // change nothing.
        this.measureManager.addMeasureListener(this);
    }

    // OPTION

    public String getOption()
        {return option;}

    public void setOption(String option)
    {
        // Any value, null included, is kept as given and announced.
        this.option = option;
        notifyChanged();
    }

    // MEASURING

    public int getActiveMode()
        {return activeMode;}

    /**
     * Stops measuring and goes back to the start state.
     */
    public void toStartMeasure()
    {
        // The mode is cleared before the manager stops, and a measurement reported with mode 0 is
        // ignored.
        activeMode = 0;
        measureManager.stop();
        notifyChanged();
    }

    public void startMeasureTransmitter()
    {
        // measuredPositions acts only while the manager reports this same mode.
        activeMode = MeasureMode.MODE_TELCO_OPERATIONS_POINT;
        measureManager.start(activeMode);
        notifyChanged();
    }

    /**
     * Receivers need a transmitter.
     */
    public void startMeasureReceiver()
    {
        // Without a transmitter the call returns with no mode change and no notification.
        if (transmitterPosition == null)
            return;
        activeMode = MeasureMode.MODE_TELCO_OPERATIONS_LINE;
        measureManager.start(activeMode);
        notifyChanged();
    }

    public boolean hasTransmitterPosition()
        {return transmitterPosition != null;}

    // HIGHLIGHT VOLUMES

    public boolean hasHighlightVolume()
        {return selectedIndex >= 0;}

    public boolean hasHighlightVolumes()
        {return highlightVolumes.size() > 0;}

    /**
     * All volumes, or only those with an obstruction.
     */
    public HighlightVolume[] getHighlightVolumes(boolean all)
    {
        // Returns a new array, so callers cannot change the list through it.
        ArrayList<HighlightVolume> result = new ArrayList<HighlightVolume>();
        for (HighlightVolume volume : highlightVolumes)
        {
            if (all || volume.hasObstruction())
                result.add(volume);
        }
        return result.toArray(new HighlightVolume[0]);
    }

    public HighlightVolume getSelectedHighlightVolume()
        {return selectedIndex >= 0 ? highlightVolumes.get(selectedIndex) : null;}

    public void setSelectedHighlightVolume(HighlightVolume volume)
    {
        // A volume not in the list gives -1, which clears the selection.
        selectedIndex = highlightVolumes.indexOf(volume);
        notifyChanged();
    }

    public void setNextHighlightVolume()
    {
        if (highlightVolumes.size() == 0)
            return;
        // Wraps forward: with three volumes, -1 goes to 0 and 2 goes back to 0.
        selectedIndex = (selectedIndex + 1) % highlightVolumes.size();
        notifyChanged();
    }

    public void setPreviousHighlightVolume()
    {
        if (highlightVolumes.size() == 0)
            return;
        // Wraps backward: with three volumes, -1 or 0 goes to 2, and 2 goes to 1.
        selectedIndex = (selectedIndex <= 0) ? highlightVolumes.size() - 1 : selectedIndex - 1;
        notifyChanged();
    }

    public void setLabelHighlightVolume(int index, String value)
    {
        // An index out of range is ignored without a notification.
        if (index < 0 || index >= highlightVolumes.size())
            return;
        highlightVolumes.get(index).setLabel(value);
        notifyChanged();
    }

    public void clearSelectedHighlightVolume()
    {
        if (selectedIndex < 0)
            return;
        // After removal the last volume is selected, not a neighbour; an emptied list gives -1.
        highlightVolumes.remove(selectedIndex);
        selectedIndex = highlightVolumes.size() - 1;
        applyVolumes();
    }

    /**
     * Removes every volume, and the transmitter unless it is kept.
     */
    public void clearHighlightVolumes(boolean keepTransmitter)
    {
        highlightVolumes.clear();
        selectedIndex = -1;
        // Dropping the transmitter also stops a running receiver measure, as receivers need one; a
        // running transmitter measure keeps going.
        if (!keepTransmitter)
        {
            transmitterPosition = null;
            if (activeMode == MeasureMode.MODE_TELCO_OPERATIONS_LINE)
            {
                activeMode = 0;
                measureManager.stop();
            }
        }
        // Runs even when the list was already empty, so layers, repaint and listener are always
        // brought in step.
        applyVolumes();
    }

    public int getSizeHighlightVolumes()
        {return highlightVolumes.size();}

    public int getSelectedIndex()
        {return selectedIndex;}

    /**
     * Hands the volumes to the point cloud layers of the viewers.
     */
    private void applyVolumes()
    {
        // Viewers without a layer list are skipped, and each point cloud layer gets its own list
        // copy, so later edits here reach a layer only through the next apply.
        for (MapViewer viewer : measureManager.getViewers())
        {
            if (viewer.getViewLayerList() == null)
                continue;
            for (ViewLayer layer : viewer.getViewLayerList().listLayers())
            {
                if (layer instanceof PointCloudLayer)
                    ((PointCloudLayer) layer).setHighlightVolumes(new ArrayList<HighlightVolume>(highlightVolumes));
            }
            // Every viewer is repainted, also one with no point cloud layer, and the listener is
            // told once after all viewers.
            viewer.repaint(true);
        }
        notifyChanged();
    }

    // SETTINGS

    public void setHighlightObstructions(boolean value)
        {highlightObstructions = value; notifyChanged();}

    public boolean isHighlightObstructions()
        {return highlightObstructions;}

    public void setHighlightHiddenObjects(boolean value)
        {highlightHiddenObjects = value; notifyChanged();}

    public boolean isHighlightHiddenObjects()
        {return highlightHiddenObjects;}

    public void setDisplayInformation(boolean value)
        {displayInformation = value; notifyChanged();}

    public boolean isDisplayInformation()
        {return displayInformation;}

    /**
     * With a free transmitter position the transmitter measure keeps running, so each new point
     * moves the transmitter.
     */
    public void setFreeTransmitterPosition(boolean value)
        {freeTransmitterPosition = value; notifyChanged();}

    public boolean isFreeTransmitterPosition()
        {return freeTransmitterPosition;}

    public void setApplyFresnelCalculation(boolean value)
        {applyFresnelCalculation = value; notifyChanged();}

    public boolean isApplyFresnelCalculation()
        {return applyFresnelCalculation;}

    /**
     * The radius of new volumes, in meters.
     */
    public void setRadius(double value)
        {radius = value; notifyChanged();}

    public double getRadius()
        {return radius;}

    /**
     * The color of new volumes, as color text.
     */
    public void setColor(String value)
        {color = value; notifyChanged();}

    public String getColor()
        {return color;}

    // DOCUMENT

    /**
     * The state (transmitter and volumes) as a document with the given id, UTF-8 text.
     */
    public byte[] getSavedBuffer(String uuid)
    {
        // Keys: id, transmitter (left out when there is none), volume.count, then volume.N.point0,
        // point1, radius, color and label for N from 0.
        Properties document = new Properties();
        document.setProperty("id", uuid);
        if (transmitterPosition != null)
            document.setProperty("transmitter", toText(transmitterPosition));
        document.setProperty("volume.count", "" + highlightVolumes.size());
        for (int i = 0; i < highlightVolumes.size(); i++)
        {
            HighlightVolume volume = highlightVolumes.get(i);
            document.setProperty("volume." + i + ".point0", toText(volume.getPoint0()));
            document.setProperty("volume." + i + ".point1", toText(volume.getPoint1()));
            document.setProperty("volume." + i + ".radius", "" + volume.getRadius());
            document.setProperty("volume." + i + ".color", Colors.toString(volume.getColor()));
            document.setProperty("volume." + i + ".label", volume.getLabel());
        }
        StringWriter writer = new StringWriter();
        try
        {
            // Written as characters and then encoded as UTF-8, so the text has to be decoded as
            // UTF-8 before it is handed to actionOpenWithDocumentText.
            document.store(writer, "Telco");
        }
        catch (Exception e)
        {
            Message.printError("TelcoManager", e, "Error writing the telco document.");
            // On a write failure the caller gets null rather than a partial buffer.
            return null;
        }
        return writer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Replaces the state by the one of a saved document.
     */
    public void actionOpenWithDocumentText(String documentText)
    {
        Properties document = new Properties();
        try
        {
            // A failed read returns before anything changes, so the current state stays intact.
            document.load(new StringReader(documentText));
        }
        catch (Exception e)
        {
            Message.printError("TelcoManager", e, "Error reading the telco document.");
            return;
        }
        // A document without a transmitter key leaves no transmitter, and startMeasureReceiver
        // refuses until a new one is measured.
        transmitterPosition = fromText(document.getProperty("transmitter"));
        highlightVolumes.clear();
        // volume.count drives the loop, with 0 as the fallback, so an empty or bare document
        // clears all volumes.
        int count = Numbers.getInteger(document.getProperty("volume.count"), 0);
        for (int i = 0; i < count; i++)
        {
            // Saved ids are not read back; each volume gets a fresh id, and a missing color or
            // radius falls back to red or the current radius.
            HighlightVolume volume = HighlightVolume.createCylinder(nextVolumeId++,
                    Colors.parseColor(document.getProperty("volume." + i + ".color"), Color.RED),
                    Numbers.getDouble(document.getProperty("volume." + i + ".radius"), radius),
                    fromText(document.getProperty("volume." + i + ".point0")),
                    fromText(document.getProperty("volume." + i + ".point1")));
            volume.setLabel(document.getProperty("volume." + i + ".label", ""));
            highlightVolumes.add(volume);
        }
        // The last loaded volume is selected, and applyVolumes hands the new list to the layers
        // and notifies.
        selectedIndex = highlightVolumes.size() - 1;
        applyVolumes();
    }

    private static String toText(CRSCoordinate coordinate)
    {
        // Four fields joined by ';': CRS, x, y and z, as in "crs;100.0;200.0;5.0".
        return coordinate.getCRS() + ";" + coordinate.getCoordinate().getX() + ";" + coordinate.getCoordinate().getY() + ";" + coordinate.getCoordinate().getZ();
    }

    private static CRSCoordinate fromText(String text)
    {
        // A missing key gives null, which leaves no transmitter when loading.
        if (text == null)
            return null;
        String[] parts = text.split(";");
        // Unparsable numbers fall back to 0.0 for that axis.
        return new CRSCoordinate(parts[0], new Coord3dDouble(Numbers.getDouble(parts[1], 0.0), Numbers.getDouble(parts[2], 0.0), Numbers.getDouble(parts[3], 0.0)));
    }

    // LISTENER

    public void addTelcoListener(TelcoListener listener)
        {this.listener = listener;}

    /**
     * Takes no argument and drops whichever listener is set.
     */
    public void removeTelcoListener()
        {listener = null;}

    private void notifyChanged()
    {
        if (listener != null)
            listener.changedTelco();
    }

    // MEASURE LISTENER

    /**
     * A telco point places the transmitter; a telco line adds the volume from the transmitter to
     * the measured receiver.
     */
    @Override
    public void measuredPositions(MeasureManager manager)
    {
        // Measurements from any other mode of the shared manager are ignored, so they never move
        // the transmitter or add volumes.
        if (activeMode == 0 || manager.getMode() != activeMode)
            return;
        // An incomplete measurement without a position or CRS is dropped.
        if (manager.getMeasurePosition() == null || manager.getMeasureCRS() == null)
            return;
        // Pairs the manager's CRS with a copy() of its measured position.
        CRSCoordinate position = new CRSCoordinate(manager.getMeasureCRS(), manager.getMeasurePosition().copy());
        if (activeMode == MeasureMode.MODE_TELCO_OPERATIONS_POINT)
        {
            transmitterPosition = position;
            // Without the free flag the measure stops after one point; with it the mode stays and
            // each next point moves the transmitter.
            if (!freeTransmitterPosition)
            {
                activeMode = 0;
                measureManager.stop();
            }
            notifyChanged();
        }
        else
        {
            // A receiver cylinder runs from the current transmitter to the measured point and uses
            // the radius and color as set now.
            highlightVolumes.add(HighlightVolume.createCylinder(nextVolumeId++, Colors.parseColor(color, Color.RED), radius, transmitterPosition, position));
            // The new volume becomes selected, and applyVolumes then pushes the list and notifies.
            selectedIndex = highlightVolumes.size() - 1;
            applyVolumes();
        }
    }

    /**
     * The remaining measure callbacks do nothing; only measuredPositions changes the telco state.
     */
    @Override
    public void measuredPoint(MeasureManager manager, ViewerMeasurement point)
        {return;}

    @Override
    public void measuredObject(MeasureManager manager)
        {return;}

    @Override
    public void startedMeasure(MeasureManager manager)
        {return;}

    @Override
    public void stoppedMeasure(MeasureManager manager)
        {return;}

    @Override
    public void deactivatingMeasureFunction(MeasureManager manager)
        {return;}

    @Override
    public void replaceMeasure(MeasureManager manager)
        {return;}
}
