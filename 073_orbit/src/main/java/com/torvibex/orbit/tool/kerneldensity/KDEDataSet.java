/*
 * Presents a kernel density estimator as a read-only dataset with one model (id 1) that holds one
 * image object. Each request that carries a view, given either as a ViewDefinition or as a
 * ViewRestriction, goes through createViewModel. That method asks the estimator for a raster the
 * size of the view, scales the raster so its peak is 1.0, and wraps it as a SpatialImage placed by
 * the view's render-to-system transform. Every editing, content and description setter throws,
 * object lookups return empty arrays, and bounds are empty. close drops the estimator reference
 * and sets the closed flag.
 */
package com.torvibex.orbit.tool.kerneldensity;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectDataMask;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.operation.ObjectOperation;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.status.StatusList;

import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Properties;

/**
 * This class wraps the kernel density estimator as a DataSet object.
 */
public final class KDEDataSet extends AbstractDataSet {

    // The DataSet description.
    private DataSetDescription description;
    // The KDE calculator.
    private KernelDensity kernelDensity;
    // The KDE legend.
    private Legend legend;
    // The KDE model definition.
    private ModelDefinition modelDefinition;
    // Closed dataset flag.
    private boolean closed;

    /**
     * Default constructor.
     *
     * @param description The DataSet description.
     * @param kernelDensity The KernelDensity object.
     * @param legend The Legend object.
     */
    public KDEDataSet( final DataSetDescription description, final KernelDensity kernelDensity,
                       final Legend legend ) {
        // Check parameters.
        if( description == null ) {
            // The description is required because getDataSetName and getDataSetDescription
            // dereference or return it without a null check.
            throw new IllegalArgumentException( "KDEDataSet : The dataset description is null" );
        }
        // The estimator is required because every view request calls calculateAsRaster on it.
        if( kernelDensity == null ) {
            throw new IllegalArgumentException( "KDEDataSet : The kernel density is null" );
        }
        // Store kernel density estimation.
        this.description = description;
        // Only the reference is stored, so points added to or removed from the estimator later
        // change the images this dataset produces.
        this.kernelDensity = kernelDensity;
        // The legend is not checked, so it may be null, and getLegend then returns null.
        this.legend = legend;
        // Set model definition.
        modelDefinition = new ModelDefinition( 1, "Model", CoordinateModel.CM_2D, 3, 2 );
    }

    /**
     * Returns the KernelDensity associated to this dataset.
     *
     * @return The KernelDensity object.
     */
    public final KernelDensity getKernelDensity() {
        // Returns the same instance that was given to the constructor, or null once close has run.
        return kernelDensity;
    }

    /** {@inheritDoc}. */
    @Override
    public final String getDataSetName() {
        // The name always comes from the description fixed at construction.
        return description.getDataSetName();
    }

    /** {@inheritDoc}. */
    @Override
    public final DataSetDescription getDataSetDescription() throws Exception {
        return description;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setDataSetDescription( final DataSetDescription description ) throws Exception {
        // Always throws, whatever the argument, so the description stays the one given to the
        // constructor.
        throw new RuntimeException( "KDEDataSet : The description of this dataset cannot be changed" );
    }

    /** {@inheritDoc}. */
    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception {
        // Editing is never permitted, which matches canApplyChanges returning false.
        return DataSetPermissions.NO_EDITING;
    }

    /** {@inheritDoc}. */
    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        // A new array is built on each call, so a caller that replaces its element does not affect
        // this dataset.
        return new ModelDefinition[] { modelDefinition };
    }

    /** {@inheritDoc}. */
    @Override
    public final ModelDefinition getModelDefinition( final long modelId ) throws Exception {
        // 1 is the only model id this dataset answers.
        if( modelId == 1 ) {
            return modelDefinition;
        }
        // Any other id yields null rather than an exception.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final long getObjectCount() throws Exception {
        // The count is fixed at 1, which matches the single object with id 1 that createViewModel
        // adds.
        return 1;
    }

    /** {@inheritDoc}. */
    @Override
    public final long getModelObjectCount( final long modelId ) throws Exception {
        // Model 1 always reports one object, even before any view has been rendered.
        if( modelId == 1 ) {
            return 1;
        }
        // Unknown model ids report zero objects rather than failing.
        return 0;
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialBounds getBounds() throws Exception {
        // Bounds are empty because the image extent depends only on the requested view, not on
        // stored data.
        return new SpatialBounds();
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialBounds getModelBounds( final long modelId ) throws Exception {
        // Returns empty bounds for every modelId, including unknown ones.
        return new SpatialBounds();
    }

    /**
     * Creates a model iterator containing a single SpatialImage.
     *
     * @param viewDefinition The view definition to use to create the image.
     */
    private ModelIterator createViewModel( final ViewDefinition viewDefinition ) throws Exception {
        // A view without a system area yields null, the same result as an unknown model id.
        if( !viewDefinition.hasSystemArea() ) {
            return null;
        }
        // Get the desired view properties.
        int width = viewDefinition.getViewWidth();
        // Width and height are in pixels, so the raster holds width*height density values computed
        // per pixel.
        int height = viewDefinition.getViewHeight();
        // The same transform maps each pixel (column, row) to system coordinates during
        // calculation and also places the SpatialImage, so the image lines up with the view it was
        // computed for.
        AffineTransform renderToSystemTransform = viewDefinition.getWorkSet().getRenderToSystemTransform();
        // Get kernel density estimation as a raster.
        RasterImage raster = kernelDensity.calculateAsRaster( width, height, renderToSystemTransform, null );
        // Normalize raster.
        KernelDensity.normalize( raster, 1.0 );
        // Convert raster into a SpatialImage.
        SpatialImage spatialImage = new SpatialImage( modelDefinition.getCoordinateModel(), raster,
                                                      renderToSystemTransform );
        // Create model.
        Model model = Model.create( modelDefinition );
        // Add the spatial image.
        model.addObject( new SpatialInformationObject( 1, spatialImage, null ), true );
        // The image was scaled to a peak of 1.0 before wrapping: a peak of 0.004 gives a factor of
        // 250, so a cell at 0.001 becomes 0.25, and an all-zero raster stays unchanged.
        return new SingleModelIterator( model );
    }

    /** {@inheritDoc}. */
    @Override
    public final ModelIterator getModel( final long modelId, final ViewDefinition viewDefinition,
                                         final boolean includeSpatialData, final boolean includeAttributeData,
                                         final AttributeNameList includeAttributes ) throws Exception {
        // Only model 1 exists.
        if( modelId != 1 ) {
            // The include flags and attribute list are ignored, because the only content is the
            // computed image.
            return null;
        }
        // If a view is provided, a model containing the kernel density estimation is created.
        if( viewDefinition != null ) {
            // The estimator runs again on every call, with no progress monitor, so the cost grows
            // with the view size and the number of points near each pixel.
            return createViewModel( viewDefinition );
        }
        // Without a view no raster size or transform exists, so no model is produced.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final ModelIterator getModel( final long modelId, final ObjectIdRestriction objectIdRestriction,
                                         final SpatialRestriction spatialRestriction,
                                         final AttributeRestriction attributeRestriction,
                                         final boolean includeSpatialData, final boolean includeAttributeData,
                                         final AttributeNameList includeAttributes ) throws Exception {
        // Only model 1 exists.
        if( modelId != 1 ) {
            // Any model id other than 1 returns null before the restrictions are inspected.
            return null;
        }
        // A view restriction is expected in order to create a raster image.
        if( spatialRestriction instanceof ViewRestriction ) {
            // Only the view carried by the restriction is used; the object id and attribute
            // restrictions have no effect.
            return createViewModel( ( (ViewRestriction)spatialRestriction ).getView() );
        }
        // Other spatial restrictions, or none, produce no model.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final ModelIterator getModelContent( final long modelId ) throws Exception {
        // Full content cannot be produced without a view, so null is returned.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final Object runObjectOperation( final long modelId,
                                            final List<ObjectRestriction> objectRestrictions,
                                            final ObjectDataMask objectDataMask,
                                            final ObjectOperation objectOperation,
                                            final Object[] objectOperationParameters ) throws Exception {
        // Delegates to the shared static helper, passing this dataset so the helper can fetch
        // models through the methods above.
        return AbstractDataSet.runObjectOperation( this, modelId, objectRestrictions, objectDataMask,
                                                   objectOperation, objectOperationParameters );
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialInformationObject[] getObjects( long modelId, long[] ids,
                                                        ViewDefinition viewDefinition ) throws Exception {
        // Returns an empty array, not null, so callers can iterate without a check.
        return new SpatialInformationObject[0];
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialInformationObject[] getObjects(
            final long modelId, final AttributeRestriction attributeRestriction,
            final ViewDefinition viewDefinition ) throws Exception {
        // Attribute restrictions never match, because this dataset has no attributed objects to
        // look up.
        return new SpatialInformationObject[0];
    }

    /** {@inheritDoc}. */
    @Override
    public final SpatialInformationObject[] getObjects(
            final long modelId, final ObjectIdRestriction objectIdRestriction,
            final SpatialRestriction spatialRestriction, final AttributeRestriction attributeRestriction )
            throws Exception {
        // Returns an empty array even when the spatial restriction is a ViewRestriction; images
        // are reached only through getModel.
        return new SpatialInformationObject[0];
    }

    /** {@inheritDoc}. */
    @Override
    public final boolean canApplyChanges() throws Exception {
        // Reports false, which matches applyChanges always throwing.
        return false;
    }

    /** {@inheritDoc}. */
    @Override
    public final DataSetChangeList applyChanges( final DataSetChangeList allChanges, final boolean undo,
                                                 final StatusList statusList ) throws Exception {
        // Always throws, whatever the change list or undo flag.
        throw new RuntimeException( "KDEDataSet : The content of this dataset cannot be changed" );
    }

    /** {@inheritDoc}. */
    @Override
    public final boolean canSetContent() throws Exception {
        // Reports false, which matches setContent always throwing.
        return false;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setContent( final DataSet dataSet, final boolean closeOriginalDataSet,
                                  final StatusList statusList ) throws Exception {
        // Always throws, and the given dataset is not closed even when closeOriginalDataSet is
        // true.
        throw new RuntimeException( "KDEDataSet : The content of this dataset cannot be set" );
    }

    /** {@inheritDoc}. */
    @Override
    public final Legend getLegend() throws Exception {
        // May return null if the constructor or setLegend was given null.
        return legend;
    }

    /** {@inheritDoc}. */
    @Override
    public final void setLegend( final Legend legend ) throws Exception {
        // Replaces the legend without a check; a null value is accepted.
        this.legend = legend;
    }

    /** {@inheritDoc}. */
    @Override
    public final String getResourceName() throws Exception {
        // This dataset has no resource name, info or descriptor, so each of these accessors
        // returns null.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final Properties getResourceInfo() throws Exception {
        // Returns null rather than an empty Properties object.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        // Returns null because no descriptor is held.
        return null;
    }

    /** {@inheritDoc}. */
    @Override
    public final AttributeTableManager getAttributeTableManager() throws Exception {
        // Return the local attribute table manager.
        return LocalAttributeTableManager.getInstance();
    }

    /** {@inheritDoc}. */
    @Override
    public final void close() throws Exception {
        // Mark as closed and release the kernel density.
        closed = true;
        // After this, getKernelDensity returns null, and the estimator can be reclaimed if nothing
        // else holds it.
        kernelDensity = null;
    }

    /** {@inheritDoc}. */
    @Override
    public final boolean isClosed() {
        // Becomes true only through close; nothing resets it.
        return closed;
    }
}
