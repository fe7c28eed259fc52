/*
 * Wraps the data set that a resource driver reads, opening the driver and reading the resource
 * lazily. For drivers without dynamic reading, it keeps all models in a MemoryDataSet buffer,
 * which then takes the place of the resource for every wrapped call. The driver, the descriptor
 * and the resource's data set are opened once and kept. saveBuffers writes the buffer through the
 * driver and drops the read data set, so it is read again on next use. The legend is resolved once
 * and written to its file only after setLegend changed it; after close, every attempt to open the
 * driver fails.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * A dataset read from a resource through its resource driver.
 * 
 * The resource is opened on first use, with the given driver or else the best read driver for
 * the resource name, and passed through the resource descriptor (.ord) when there is one. The
 * legend is read from the given legend file, or the .olg file beside the resource, or made by
 * default.
 * 
 * For a driver without dynamic reading, the models are buffered in memory: reads and changes
 * go to the buffer, and saveBuffers writes it back to the resource through the driver.
 */
public final class ResourceDataSet extends WrapperDataSet implements BufferedDataSet {

    /**
     * Not final, because setDataSetDescription replaces it.
     */
    private DataSetDescription description;
    private final String userName;
    private final DataSetPermissions permissions;
    private final String resourceName;
    private final String driverClassName;
    private final String descriptorName;
    private final String legendName;

    /**
     * driver, resourceDataSet and descriptor are filled by openDriver and openResource and cleared
     * by close; descriptor may be null, in which case the driver's data set is used as read.
     */
    private ResourceDriver driver;
    private DataSet resourceDataSet;
    private ResourceDescriptor descriptor;
    /**
     * When set, getWrappedDataSet returns it instead of the resource, so reads and changes go to
     * memory until saveBuffers.
     */
    private MemoryDataSet buffer;
    private Legend legend;
    /**
     * Set by setLegend and cleared when saveBuffers writes the legend file.
     */
    private boolean legendChanged;
    private boolean closed;
    private long accessTime;

    /**
     * @param description Description of the dataset (gives its name).
     * @param userName User name of the dataset, or null to keep the description's.
     * @param permissions Permissions.
     * @param resourceName (Extended) resource name.
     * @param driverClassName Class of the resource driver, or null for the best read driver.
     * @param descriptorName Resource descriptor file, or null for the .ord beside the resource.
     * @param legendName Legend file, or null for the .olg beside the resource.
     */
    public ResourceDataSet(DataSetDescription description, String userName, DataSetPermissions permissions,
            String resourceName, String driverClassName, String descriptorName, String legendName) {
        this.description = description;
        this.userName = userName;
        this.permissions = permissions;
        this.resourceName = resourceName;
        this.driverClassName = driverClassName;
        this.descriptorName = descriptorName;
        this.legendName = legendName;
    }

    /**
     * Opens the driver of the resource once, without reading the resource.
     */
    private synchronized ResourceDriver openDriver() throws Exception {
        if (closed) throw new RuntimeException("ResourceDataSet : Dataset '" + getDataSetName() + "' has been closed");
        if (driver == null) {
            String className = driverClassName;
            if (className == null) {
                ResourceDriverInfo[] infos = ResourceDriverManager.getResourceDriverInfo();
                // A write driver is the fallback, so a resource that does not exist yet can still
                // be opened to be written.
                ResourceDriverInfo info = ResourceDriverManager.findReadDriver(infos, resourceName);
                if (info == null) info = ResourceDriverManager.findWriteDriver(infos, resourceName);
                if (info == null) throw new RuntimeException("ResourceDataSet : No driver found for '" + resourceName + "'");
                className = info.getClassName();
            }
            Message.print("ResourceDataSet", "Opening '" + resourceName + "' with driver " + className);
            // The driver class needs an accessible no-argument constructor; setContext runs before
            // openResource, so the driver knows this data set when it opens the resource.
            driver = (ResourceDriver) Class.forName(Classes.checkClassName(className)).getDeclaredConstructor().newInstance();
            driver.setContext(this);
            driver.openResource(null, resourceName, new Properties());
            // With no descriptorName, the descriptor is looked up from the resource name.
            descriptor = ResourceDescriptor.read((descriptorName != null) ? descriptorName : resourceName);
        }
        return driver;
    }

    /**
     * Opens the resource once, through its driver and descriptor.
     */
    private synchronized DataSet openResource() throws Exception {
        if (resourceDataSet == null) {
            openDriver();
            DataSet dataSet = driver.readResource(true);
            // The descriptor names and describes the data set from its description: a driver's
            // data set without one gets a copy of this one's.
            if (descriptor != null && dataSet instanceof MemoryDataSet && dataSet.getDataSetDescription() == null)
                dataSet.setDataSetDescription(description.copy());
            // With a descriptor, callers see the descriptor's processed data set for this user
            // name; without one, they see the driver's data set directly.
            resourceDataSet = (descriptor == null) ? dataSet : descriptor.processDataSet(dataSet, userName);
        }
        return resourceDataSet;
    }

    /**
     * False for a resource that is not there yet, or is an empty file (made to be written), and
     * for a driver that cannot read: they are written before anything is read, and their
     * description is this data set's.
     */
    private boolean isReadable() throws Exception {
        // The extended name is reduced to its plain resource name before the file checks.
        String fileName = new ExtendedResourceName(resourceName).getResourceName();
        File file = new File(fileName);
        // openDriver runs first, so this call also opens the driver and fails after close.
        return openDriver().canReadResource() && FileSystem.fileExists(fileName) &&
                !(file.isFile() && file.length() == 0);
    }

    /**
     * The buffer once loaded, the resource otherwise.
     */
    @Override
    protected final synchronized DataSet getWrappedDataSet() throws Exception {
        // Once a buffer exists, the resource is not consulted, even if it has been read.
        if (buffer != null) return buffer;
        return openResource();
    }

    private String getLegendFile() {
        if (legendName != null) return legendName;
        // Example: a resource "roads.shp" gives "roads.olg".
        return Files.replaceExtension(new ExtendedResourceName(resourceName).getResourceName(), "olg");
    }

    private MemoryDataSet createBuffer(Model[] models) throws Exception {
        // An unreadable resource is not read: the buffer gets this data set's own description, the
        // legend field as it stands (possibly null) and no resource info.
        if (!isReadable())
            return new MemoryDataSet(description, permissions, models, legend, resourceName, null, descriptor);
        // For a readable resource, the buffer takes the resource's description, the legend
        // resolved by getLegend and the resource info.
        return new MemoryDataSet(getDataSetDescription(), permissions, models, getLegend(), resourceName,
                openResource().getResourceInfo(), descriptor);
    }

    /* Dataset */

    @Override
    public final String getDataSetName() {
        return description.getDataSetName();
    }

    /**
     * The description of the resource, under the name (and user name) of this dataset.
     */
    @Override
    public final synchronized DataSetDescription getDataSetDescription() throws Exception {
        checkOpen();
        // The resource is read only when it is readable; otherwise the description given to the
        // constructor is returned.
        DataSetDescription resourceDescription = isReadable() ? openResource().getDataSetDescription() : null;
        if (resourceDescription == null) return description;
        // The resource's description object is renamed in place, so later calls see the same name.
        resourceDescription.setDataSetName(description.getDataSetName());
        // The user name comes from the constructor first, then from the description, else the
        // resource's own is kept.
        if (userName != null) resourceDescription.setUserName(userName);
        else if (description.getUserName() != null) resourceDescription.setUserName(description.getUserName());
        return resourceDescription;
    }

    @Override
    public final synchronized void setDataSetDescription(DataSetDescription dataSetDescription) throws Exception {
        checkOpen();
        // The resource is changed first, so a failure leaves the description field as it was.
        openResource().setDataSetDescription(dataSetDescription);
        description = dataSetDescription;
    }

    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        checkOpen();
        return permissions;
    }

    @Override
    public final synchronized Legend getLegend() throws Exception {
        checkOpen();
        if (legend == null) {
            String legendFile = getLegendFile();
            // The order is the legend file, then the resource's own legend, then a default; the
            // result is kept until setLegend replaces it.
            if (FileSystem.fileExists(legendFile)) legend = LegendStore.readLegend(legendFile);
            if (legend == null && isReadable()) legend = openResource().getLegend();
            if (legend == null) legend = LegendFactory.createDefaultDataSetLegend(this);
        }
        return legend;
    }

    @Override
    public final synchronized void setLegend(Legend legend) throws Exception {
        checkOpen();
        this.legend = legend;
        legendChanged = true;
        // A loaded buffer gets the legend too, so reads through it agree; the file itself is
        // written by saveBuffers.
        if (buffer != null) buffer.setLegend(legend);
    }

    @Override
    public final String getResourceName() throws Exception {
        checkOpen();
        return resourceName;
    }

    @Override
    public final synchronized ResourceDescriptor getResourceDescriptor() throws Exception {
        checkOpen();
        openResource();
        return descriptor;
    }

    @Override
    public final synchronized void close() throws Exception {
        if (closed) return;
        closed = true;
        // The buffer is dropped without writing, so unsaved changes are lost.
        buffer = null;
        resourceDataSet = null;
        if (driver != null) driver.closeResource();
        driver = null;
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

    /* Buffers */

    @Override
    public final synchronized boolean isModelBufferEnabled() {
        checkOpen();
        try {
            // A driver that reads dynamically serves models directly; any other driver needs the
            // buffer.
            return !openDriver().hasDynamicReading();
        } catch (Exception e) {
            // The exception is wrapped as unchecked because this method declares none.
            throw new RuntimeException("ResourceDataSet : Unable to open '" + resourceName + "'", e);
        }
    }

    @Override
    public final synchronized boolean isModelBufferLoaded() {
        checkOpen();
        return buffer != null;
    }

    @Override
    public final synchronized Model[] getModelBuffer() throws Exception {
        if (!isModelBufferEnabled())
            throw new RuntimeException("ResourceDataSet : Dataset '" + getDataSetName() + "' is not buffered");
        if (buffer == null) {
            Message.print("ResourceDataSet", "Loading the models of '" + resourceName + "'");
            // Reads the whole resource once; later calls return the same buffer until
            // clearBuffers, setModelBuffer or close drops it.
            buffer = createBuffer(ModelMerger.createModels(openResource()));
        }
        return buffer.getModelBuffer();
    }

    @Override
    public final synchronized void setModelBuffer(Model[] models, boolean setLoaded) throws Exception {
        checkOpen();
        if (models == null) throw new IllegalArgumentException("ResourceDataSet : The models are null");
        // Replaces any loaded buffer, even when the driver reads dynamically.
        buffer = createBuffer(models);
    }

    /**
     * Writes the buffered models (and a changed legend) to the resource.
     */
    @Override
    public final synchronized void saveBuffers() throws Exception {
        checkOpen();
        if (buffer != null) {
            // driver is set here, because createBuffer opened it through isReadable when the
            // buffer was made.
            if (!driver.canWriteResource())
                throw new RuntimeException("ResourceDataSet : The driver of '" + resourceName + "' cannot write");
            Message.print("ResourceDataSet", "Writing '" + resourceName + "'");
            driver.writeResource(buffer, false, new StatusList());
            // The driver drops what it has read; the resource is read again on next use.
            resourceDataSet = null;
        }
        // The legend file is written whenever setLegend changed the legend, even when there is no
        // buffer.
        if (legendChanged && legend != null) {
            LegendStore.writeLegend(getLegendFile(), "Orbit Legend file", legend, false);
            legendChanged = false;
        }
    }

    /**
     * A buffered resource hands out the models of its buffer, so that changes made to them are
     * written by saveBuffers.
     */
    @Override
    public final synchronized ModelIterator getModel(long modelId, ViewDefinition view, boolean includeBounds,
            boolean includeGeometry, AttributeNameList attributeNames) throws Exception {
        // super reaches the data through getWrappedDataSet, which returns the buffer once this
        // call has loaded it.
        if (buffer == null && isModelBufferEnabled()) getModelBuffer();
        return super.getModel(modelId, view, includeBounds, includeGeometry, attributeNames);
    }

    /**
     * A buffered resource is changed in its buffer, which has this data set's permissions (the
     * driver's data set may have none).
     */
    @Override
    public final synchronized boolean canApplyChanges() throws Exception {
        // The same loading step as getModel, so super checks the buffer rather than the driver's
        // data set.
        if (buffer == null && isModelBufferEnabled()) getModelBuffer();
        return super.canApplyChanges();
    }

    /**
     * Writes the content of another data set to the resource.
     */
    @Override
    public final synchronized void setContent(DataSet dataSet, boolean robust, StatusList statusList) throws Exception {
        // The other data set's models become the buffer and are written at once, replacing the
        // resource's content.
        setModelBuffer(ModelMerger.createModels(dataSet), true);
        saveBuffers();
    }

    @Override
    public final synchronized void clearBuffers() {
        checkOpen();
        // Unsaved buffer changes are dropped, and the next read goes to the resource again.
        buffer = null;
    }

    @Override
    public final synchronized long getBufferMemorySize() {
        checkOpen();
        return (buffer == null) ? 0L : buffer.getBufferMemorySize();
    }

    @Override
    public final long getAccessTime() {
        return accessTime;
    }

    @Override
    public final void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    @Override
    public final void updateAccessTime() {
        accessTime = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        return "[ResourceDataSet:name='" + getDataSetName() + "',resource='" + resourceName + "']";
    }
}
