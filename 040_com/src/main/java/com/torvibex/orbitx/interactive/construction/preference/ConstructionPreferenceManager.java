/*
 * Keeps the construction tool settings in memory and backs them with the "construction" package of
 * a PreferenceManager. These settings are snap proximity, the snap and intersection methods, the
 * two must-snap flags, two colours and a data path. The constructor registers itself for package
 * changes, sets the defaults, records them as package defaults and then loads the stored values.
 * Setters change only the in-memory fields. savePreferences writes them to the package, signals
 * the change and flushes it. A change to the "construction" package reloads the fields and
 * notifies the registered ChangeListeners. The colours are read and set only when the
 * preference-settings workspace element was visible at construction time.
 */
package com.torvibex.orbitx.interactive.construction.preference;

import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ConstructionPreferenceManager implements PreferenceManager.ChangeListener
{
    /**
     * Listeners are called in the order they were added; the list accepts the same listener twice,
     * and removeChangeListener removes only one occurrence.
     */
    private List<ChangeListener> listeners=new ArrayList<ChangeListener> ();
    private int snapProximity;
    /**
     * Read once in the constructor; it then decides for the whole lifetime whether the colours are
     * loaded from the package and whether their setters have any effect.
     */
    private boolean preferenceSettingsVisible;
    private int snapMethod;
    private int intersectionMethod;
    private boolean mustSnapToCPT;
    private boolean mustSnapToCLN;
    private Color constructionColor;
    private Color highlightColor;
    /**
     * Never written to or read from the preference package, so a value set here lasts only as long
     * as this object.
     */
    private String constructionPath;
    private PreferenceManager preferenceManager;
    /**
     * True only while savePreferences runs; loadPreferences checks it and returns early, so no
     * reload happens part-way through a save.
     */
    private boolean saving;

    /**
     * Snap codes use 0 to 2 and intersection codes use 10 to 12, so a value from one set never
     * matches a constant from the other.
     */
    public static final int SNAP_TO_OBJECT=0;
    public static final int SNAP_TO_SELECTED_DATASET=1;
    public static final int SNAP_TO_VISIBLE_OBJECTS=2;

    public static final int INTERSECTION_OBJECT=10;
    public static final int INTERSECTION_SELECTED_DATASET=11;
    public static final int INTERSECTION_VISIBLE_OBJECTS=12;


    public interface ChangeListener
    {
        void preferencesChanged(ConstructionPreferenceManager preferenceManager);
    }

    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }

    public ConstructionPreferenceManager(PreferenceManager preferenceManager)
    {
        this.preferenceManager=preferenceManager;
        this.preferenceManager.addChangeListener(this);
        this.preferenceSettingsVisible= UIFWorkspaceElement.isVisible2("torvibex_preference_settings");

        //Apply default values
        snapProximity=8;
        snapMethod=SNAP_TO_SELECTED_DATASET;
        intersectionMethod=INTERSECTION_SELECTED_DATASET;
        mustSnapToCPT=true;
        mustSnapToCLN=true;
        constructionColor=new Color(0,155,0);
        // The highlight default follows the uif package's SelectionHighlight colour and falls back
        // to orange when that colour is absent.
        PreferencePackage preferencePackage=preferenceManager.getPackage("uif");
        Color selectionColor=preferencePackage.getColor("SelectionHighlight",null);
        if(selectionColor!=null)
        {
            highlightColor=selectionColor;
        }
        else
        {
            highlightColor=Color.orange;
        }

        constructionPath="<SYSTEMPATH>/data";

        // The in-memory defaults set above are registered with the construction package before
        // loadPreferences reads the package back into the same fields.
        preferencePackage=preferenceManager.getPackage("construction");
        preferencePackage.putDefault("SnapProximity",snapProximity);
        preferencePackage.putDefault("SnapMethod",snapMethod);
        preferencePackage.putDefault("IntersectionMethod",intersectionMethod);
        preferencePackage.putDefault("MustSnapToCPT",mustSnapToCPT);
        preferencePackage.putDefault("MustSnapToCLN",mustSnapToCLN);

        preferencePackage.putDefault("ConstructionColor",constructionColor);
        preferencePackage.putDefault("HighlightColor",highlightColor);

        loadPreferences();
    }

    public void loadPreferences()
    {
        // During a save the fields already hold the values being written, so reading them back is
        // skipped.
        if(saving)
        {
            return;
        }
        PreferencePackage preferencePackage=preferenceManager.getPackage("construction");
        snapProximity=preferencePackage.getInt("SnapProximity");
        snapMethod=preferencePackage.getInt("SnapMethod");
        intersectionMethod=preferencePackage.getInt("IntersectionMethod");
        mustSnapToCPT=preferencePackage.getBoolean("MustSnapToCPT");
        mustSnapToCLN=preferencePackage.getBoolean("MustSnapToCLN");

        // When the settings element is not visible, the colours keep the defaults from the
        // constructor, even though savePreferences still writes them.
        if(preferenceSettingsVisible)
        {
            constructionColor=preferencePackage.getColor("ConstructionColor");
            highlightColor=preferencePackage.getColor("HighlightColor");
        }
    }

    /**
     * The saving flag stays set through the write, the change signal and the flush. The finally
     * block clears it even when flush throws, and a flush failure is only logged, never rethrown.
     */
    public void savePreferences()
    {
        saving=true;
        PreferencePackage preferencePackage=preferenceManager.getPackage("construction");
        preferencePackage.put("SnapProximity",snapProximity);
        preferencePackage.put("SnapMethod",snapMethod);
        preferencePackage.put("IntersectionMethod",intersectionMethod);
        preferencePackage.put("MustSnapToCPT",mustSnapToCPT);
        preferencePackage.put("MustSnapToCLN",mustSnapToCLN);
        preferencePackage.put("ConstructionColor",constructionColor);
        preferencePackage.put("HighlightColor",highlightColor);
        preferenceManager.signalPackageChanged("construction");
        try
        {
            preferenceManager.flush();
        }
        catch(Exception e)
        {
            Message.printError("ConstructionPreferenceManager",e,"Error flushing preferences!");
        }
        finally
        {
            saving=false;
        }

    }

    //Listener Stuff
    public void packageAdded(PreferenceManager manager,String namePackage)
    {
    }

    /**
     * Only the "construction" package is handled. If this arrives while saving is set,
     * loadPreferences returns early, but listeners are still notified and see the current
     * in-memory values.
     */
    public void packageChanged(PreferenceManager manager,String namePackage)
    {
        if(namePackage.equals("construction"))
        {
            this.loadPreferences();
            for(ChangeListener listener:listeners)
            {
                listener.preferencesChanged(this);
            }
        }
    }

    public void packageRemoved(PreferenceManager manager,String namePackage)
    {
    }

    public void packageKeyChanged(PreferenceManager manager,String namePackage,String key)
    {
    }

    public int getSnapProximity()
    {
        return snapProximity;
    }

    /**
     * This and the other setters change only memory; the package sees the new value only after
     * savePreferences.
     */
    public void setSnapProximity(int snapProximity)
    {
        this.snapProximity=snapProximity;
    }

    public int getIntersectionMethod()
    {
        return intersectionMethod;
    }

    public void setIntersectionMethod(int intersectionMethod)
    {
        this.intersectionMethod=intersectionMethod;
    }

    public int getMethodSnapTo()
    {
        return snapMethod;
    }

    public void setMethodSnapTo(int methodSnapTo)
    {
        this.snapMethod=methodSnapTo;
    }

    public boolean mustSnapToCLN()
    {
        return mustSnapToCLN;
    }

    public void setMustSnapToCLN(boolean mustSnapToCLN)
    {
        this.mustSnapToCLN=mustSnapToCLN;
    }

    public boolean mustSnapToCPT()
    {
        return mustSnapToCPT;
    }

    public void setMustSnapToCPT(boolean snapToCPT)
    {
        this.mustSnapToCPT=snapToCPT;
    }

    /**
     * When the settings element is not visible the colour passed in is dropped, and the getter
     * keeps returning the default.
     */
    public void setHighlightColor(Color color)
    {
        if(preferenceSettingsVisible){
            this.highlightColor=color;
        }
    }

    public Color getHighlightColor()
    {
        return this.highlightColor;
    }

    public void setConstructionColor(Color color)
    {
        if(preferenceSettingsVisible){
            this.constructionColor=color;
        }
    }

    public Color getConstructionColor()
    {
        return this.constructionColor;
    }

    /**
     * With true, the meta mappings in the stored path are replaced by Settings; with false, the
     * path is returned with its <SYSTEMPATH> placeholder unchanged. Each call logs the result.
     */
    public String getConstructionPath(boolean fileSystemPath)
    {
       String path=constructionPath;
       if(fileSystemPath)   {
           path=Settings.replaceMetaMappings(path);
       }
       Message.print("ConstructionPreferenceManager","default dir : "+path);
       return path;
    }

    public void setConstructionPath(String path)
    {
        this.constructionPath=path;
    }
}
