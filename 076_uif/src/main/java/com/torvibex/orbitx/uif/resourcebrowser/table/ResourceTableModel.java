package com.torvibex.orbitx.uif.resourcebrowser.table;

import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.Strings;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * <p/>
 * The ResourceTableModel represents the model which is used by the table in order to store
 * the given resources ({@link ResourceList}), applying when needed a filter. This table model lets the
 * user filter the model in order to reduce the number of shown resources. The filter can be cleared
 * later (see {@link #setFilter(ResourceFilter)}) in order to display every resource.
 * <p/>
 * <p/>
 * This table model also lets the user choose the columns, each showing one property of the resources.
 */
public final class ResourceTableModel extends AbstractTableModel implements ResourceList.Listener {


    //Name of this model
    private final String modelName = "ResourceTableModel";

    // The resources that are stored in the model.
    private ResourceList resourceList;
    //The filter that is used to filter the model
    private ResourceFilter resourceFilter;

    // The name column
    public final static int COLUMN_NAME = 10;

    // The content format column
    public final static int COLUMN_FORMAT = 20;

    // The size column
    public final static int COLUMN_SIZE = 30;

    // The last modified column
    public final static int COLUMN_LASTMODIFIED = 50;

    // The column showing where the corresponding resource is located (eos, stored locally ...)
    public final static int COLUMN_LOCATION = 60;

    /**
     * Entries are column ids such as COLUMN_NAME, not positions, and each display index is mapped
     * through this array. Example: with {COLUMN_NAME, COLUMN_SIZE}, column 1 reads id 30 and is
     * titled Size.
     */
    private int[] columns = {COLUMN_NAME};

    //Cached table element. This provide an easy way of making the difference between the resources
    // that are stored in the list and the ones that are accepted by the filter.
    private Resource[] cachedResources;

    /**
     * Returns the filter associated to this model.
     *
     * @return the filter associated to this model
     */
    public final ResourceFilter getFilter() {
        return resourceFilter;
    }

    /**
     * Sets the columns that are to be shown on the table.
     *
     * @param columns the columns that are to be shown on the table
     */
    public final void setColumns(int[] columns) {
        this.columns = columns;
        // The structure event makes the table rebuild its columns from the new ids.
        fireTableStructureChanged();
    }


    /**
     * Gets the columns that are to be shown on the table
     *
     * @return the columns that are to be shown on the table
     */
    public final int[] getColumns() {
        return this.columns;
    }


    /**
     * Sets the filter associated to this model.
     *
     * @param resourceFilter the filter to use
     */
    public final void setFilter(ResourceFilter resourceFilter) {
        this.resourceFilter = resourceFilter;
        // Only the cache is dropped here and no event is fired. The accepted resources are
        // recomputed on the next read.
        cachedResources = null;
    }

    /**
     * Returns the resource list associated to this table.
     *
     * @return the resource list associated to this table.
     */
    public final ResourceList getResourceList() {
        return resourceList;
    }

    /**
     * Sets the resource list for this resource table model.
     *
     * @param resourceList the resource list to associate to this table model.
     */
    public final void setResourceList(ResourceList resourceList) {
        // The listener moves from the old list to the new one, so only the current list's changes
        // reach this model. A null list is allowed and gives no rows.
        if (this.resourceList != null) {
            this.resourceList.removeListener(this);
        }
        this.resourceList = resourceList;
        if (this.resourceList != null) {
            this.resourceList.addListener(this);
        }
        cachedResources = null;
        fireRowCountUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getColumnCount() {
        return columns.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getColumnName(int column) {
        column = columns[column];

        // An id that is not one of the COLUMN_ constants keeps the empty name.
        String name = "";
        switch (column) {
            case COLUMN_NAME:
                name = Settings.getLanguage("uif.resources.sidebar.table.column.name", "Name");
                break;
            case COLUMN_FORMAT:
                name = Settings.getLanguage("uif.resources.sidebar.table.column.format", "Format");
                break;
            case COLUMN_SIZE:
                name = Settings.getLanguage("uif.resources.sidebar.table.column.size", "Size");
                break;
            case COLUMN_LASTMODIFIED:
                name = Settings.getLanguage("uif.resources.sidebar.table.column.modified", "Last Modified");
                break;
            case COLUMN_LOCATION:
                name = Settings.getLanguage("uif.resources.sidebar.table.column.location", "Location");
                break;
        }
        return name;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Clears the cached resources and notifies the listeners that the whole table
     * has changed (including the row count).
     *
     * @see javax.swing.event.TableModelEvent
     */
    public final void fireRowCountUpdate() {
        // Every change to the list contents must pass through here or reset cachedResources.
        // Otherwise getAcceptedResources keeps returning the old snapshot.
        cachedResources = null;
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Gets the resource that are accepted by the filter.
     *
     * @return The resources that are currently stored in the list and that match the given filter
     */
    private Resource[] getAcceptedResources() {
        // The snapshot is built lazily and reused until cachedResources is reset. A null filter
        // accepts every resource, and a null list gives an empty array.
        if (cachedResources == null) {
            ArrayList<Resource> acceptedResources = new ArrayList<Resource>();

            int resourceCount = resourceList == null ? 0 : resourceList.count();
            for (int i = 0; i < resourceCount; i++) {
                Resource resource = resourceList.get(i);
                if ((resourceFilter == null) ? true : resourceFilter.accepts(resource)) {
                    acceptedResources.add(resourceList.get(i));
                }
            }

            cachedResources = acceptedResources.toArray(new Resource[0]);
        }

        return cachedResources;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getRowCount() {
        if (resourceList == null) {
            return 0;
        }
        // Without a filter the list is read directly and the cache is not used.
        if (resourceFilter == null) {
            return resourceList.count();
        } else {
            return getAcceptedResources().length;
        }
    }

    /**
     * Returns the resource at the current index. If the filter is not null
     * then the matching resources are filtered regarding to this filter.
     * <p/>
     * If the given index is negative then the null object is returned.
     *
     * @param rowIndex the row index
     * @return the resource
     */
    public final Resource getResource(int rowIndex) {
        // Negative and past-the-end indexes both give null, which callers treat as no resource.
        if (rowIndex < 0) {
            return null;
        }
        if (resourceFilter == null) {
            if (rowIndex >= resourceList.count()) {
                return null;
            }
            return resourceList.get(rowIndex);
        } else {
            if (rowIndex >= getAcceptedResources().length) {
                return null;
            }
            return getAcceptedResources()[rowIndex];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // columnIndex is a display position and is turned into a column id here. An unknown id
        // falls to the default case and yields null.
        columnIndex = columns[columnIndex];

        //The resource shown in this row
        Resource resource = getResource(rowIndex);
        if (resource == null) {
            return null;
        }

        switch (columnIndex) {
            case COLUMN_NAME:
                return resource.getName();
            case COLUMN_FORMAT:
                // A blank or whitespace-only format shows as "unknown". Any other format is
                // lower-cased, so "PNG" becomes "png".
                if (resource.getFormat().trim().length() == 0) {
                    return "unknown";
                } else {
                    return resource.getFormat().toLowerCase();
                }
            case COLUMN_SIZE:
                long size = resource.getSize();
                // A size of 0 shows "unknown" but keeps 0L as the held value. Other sizes become
                // IEC text with 0 as the second argument.
                if (size == 0) {
                    return new ItemHolder(0L, "unknown");
                } else {
                    return Strings.bytesToIECString(size, 0, true);
                }
            case COLUMN_LASTMODIFIED:
                // ItemHolder pairs the raw timestamp with its description.
                return new ItemHolder(new Long(resource.getLastModified()), Resource.describeLastModified(resource.getLastModified()));
            case COLUMN_LOCATION:
                ResourceLocation resourceLocation = resource.getLocation();
                String type = resourceLocation.getType();
                // LOCAL shows the data set name, EOS only the type, OTHER the type and location
                // joined by " ; ", and any other type just the location.
                if (type.equals("LOCAL")) {
                    return resource.getDataSetName();
                } else if (type.equals("EOS")) {
                    return resourceLocation.getType();
                } else if (type.equals("OTHER")) {
                    return resourceLocation.getType() + " ; " + resourceLocation.getLocation();
                } else {
                    return resourceLocation.getLocation();
                }
            default:
                return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canClear(ResourceList list) {
        // This model never vetoes a change to its list.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cleared(ResourceList list) {
        // Clearing the list changes the row count, so the snapshot is rebuilt through
        // fireRowCountUpdate.
        fireRowCountUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void changed(ResourceList list, Resource r) {
        //Retrieves the index of the given resource
        int row = -1;
        // With a filter, the row is found by identity among the accepted resources, and it stays
        // -1 when r is not among them. Without a filter, the list's own index is used.
        if (resourceFilter != null) {
            Resource[] aresources = getAcceptedResources();

            for (int i = 0; i < aresources.length; i++) {
                if (aresources[i] == r) {
                    row = i;
                    break;
                }
            }
        } else {
            row = resourceList.indexOf(r);
        }
        fireTableRowsUpdated(row, row);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canAdd(ResourceList list, Resource r) {
        // it is always possible to add a resource to this table
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void added(ResourceList list, Resource r) {
        // adding a new element to the table is easy, just update the row count
        fireRowCountUpdate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean canRemove(ResourceList list, Resource r) {
        // it is always possible to remove a resource from this table
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removed(ResourceList list, Resource r) {
        // removing an element from a table is relatively easy, just update the row count
        fireRowCountUpdate();
    }


}
