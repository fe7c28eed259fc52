package com.torvibex.orbitx.driver.csv;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.DefaultDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Presents the contents of a CSV file to the system.
 */
public final class CSVDataSet extends AbstractDataSet {

	/**
	 * The path to the dataset file.
	 */

	private String datasetPath;

	/**
	 * The CSV configuration.
	 */

	private DataKey config;

	/**
	 * Indicates whether this dataset is closed.
	 */

	private boolean closed;

	/**
	 * The name of the individual formats (CSV or XML).
	 */

	private String formatType;

	/**
	 * The dataset description.
	 */

	private DataSetDescription description;

	/**
	 * The model definition.
	 */

	private ModelDefinition modelDefinition;

	/**
	 * The attribute set definition.
	 */

	private AttributeSetDefinition attributeSet;

	/**
	 * The attribute value lists.
	 */

	private AttributeValueList[] valueLists;

	/**
	 * The X, Y, Z and M spatial coordinate column indexes.
	 */

	private String[] spatialColumnIndexes;

	/**
	 * The spatial offset of the coordinates in the CSV file.
	 */

	private Coord3dDouble spatialOffset;

	/**
	 * The attribute column indexes.
	 */

	private String[] attributeColumnIndexes;

	/**
	 * Indicates whether to ignore the first line of the CSV file.
	 */

	private boolean ignoreFirstLine;

	/**
	 * Indicates whether the first line of the CSV file contains column names.
	 */

	private boolean firstLineHasColumnNames;

	/**
	 * Indicates whether to trim spaces in the CSV file.
	 */

	private boolean trimSpaces;

	/**
	 * Indicates whether to remove quotes around attribute values in the CSV
	 * file.
	 */

	private boolean unquote;

	/**
	 * The coordinate reference system transform, null if none is configured.
	 */

	private CRSTransform crsTransform;

	/**
	 * The comment char.
	 */

	private String comment;

	/**
	 * The XML row element name.
	 */

	private String rowElementPath;

	/**
	 * The filter on that row element name.
	 */

	private String rowElementFilter;

	/**
	 * The start from value, -1 if not configured.
	 */

	private int startFrom;

	/**
	 * The skip X value, -1 if not configured.
	 */

	private int skipX;

	/**
	 * The column separator as a character code.
	 */

	private int columnSeparator;

	/**
	 * The character set used to read the file, null if not configured.
	 */

	private Charset charset;

	/**
	 * Creates a new CSV data set source.
	 *
	 * @param datasetPath The path to the file. It should contain a CSV file, a
	 * model file named '&lt;datasetPath&gt;.model.ovf' and optional valuelist
	 * files named '&lt;datasetPath&gt;.valuelist.&lt;attributeName&gt;.txt'
	 * @param config The CSV configuration.
	 * @throws Exception If the dataset cannot be opened.
	 */

	public CSVDataSet(final String datasetPath, final DataKey config) throws Exception {

		// Open the file and get its length in bytes

		this.datasetPath = datasetPath;
		Message.print("CSVDataSet", "Opening CSV dataset '" + datasetPath
			+ "' (" + FileSystem.getFileLength(datasetPath) + " bytes)");
		this.closed = false;

		// Get the CSV configuration data

		this.config = config;

		// Defaults to "CSV" and is only passed on to the model reader, which picks the line or
		// element format from it.
		this.formatType = this.config.getChildValue("Type", "CSV");
		Message.print("CSVDataSet", "The type is '" + this.formatType + "'");

		// Create the dataset description

		this.description = new DataSetDescription(datasetPath);

		// Read the model definition file and get the model definition.
		// Since CSV files do not support multiple models, the file must
		// contain a single model

		Model[] models;

		// The model file is always "<datasetPath>.model.ovf", e.g. "roads.csv" gives
		// "roads.csv.model.ovf". It must hold exactly one model; zero or several models throw.
		models = OVFFile.readFile(datasetPath + ".model.ovf");
		if (models.length != 1) {
			throw new RuntimeException("CSVDataSet : The '" + datasetPath
				+ ".model.ovf' should contain 1 model, not " + models.length);
		}

		this.modelDefinition = models[0].getDefinition();

		// Initialize the attribute set and value lists. Read the
		// value lists stored in separate files, if any

		if (this.modelDefinition.getAttributeSetCount() > 0) {

			// Only the first attribute set is used. Any further sets in the model definition get
			// no columns and no value lists.
			this.attributeSet = this.modelDefinition.getAttributeSet(0);

			this.attributeColumnIndexes = new String[this.attributeSet
				.size()];
			// A null entry means no column is configured for that attribute. Entries are filled
			// later from the AttributeColumns section.
			for (int i = 0; i < this.attributeColumnIndexes.length; i++) {
				this.attributeColumnIndexes[i] = null;
			}

			// An entry stays null when no value list file exists for that attribute. Files are
			// looked up by attribute name, e.g. "roads.csv.valuelist.type.txt".
			this.valueLists = new AttributeValueList[this.attributeSet.size()];
			for (int i = 0; i < this.valueLists.length; i++) {
				String valueListPath;
				valueListPath = datasetPath + ".valuelist."
					+ this.attributeSet.get(i).getName() + ".txt";
				if (FileSystem.exists(valueListPath)) {
					Message.print("CSVDataSet",
						"Reading valuelist for attribute "
							+ this.attributeSet.get(i));
					this.valueLists[i] = readValueList(valueListPath,
						this.attributeSet.get(i));
					Message.print("CSVDataSet", "Read "
						+ this.valueLists[i].size() + " allowed values");
				}
			}
		}

		// Read the spatial column indexes

		String componentName;
		String columnIndex;

		// Read the spatial coordinate column indexes. The possible IDs are
		// X, Y, Z and M

		this.spatialColumnIndexes = new String[4];
		// Slots 0 to 3 hold X, Y, Z and M. A null slot means that component has no column.
		for (int i = 0; i < this.spatialColumnIndexes.length; i++) {
			this.spatialColumnIndexes[i] = null;
		}

		DataKey spatialColumns;
		// Unlike SpatialOffset, this section is not null-checked, so the configuration must
		// provide it.
		spatialColumns = this.config.getChild("SpatialColumns");

		for (DataKey spatialColumn : spatialColumns.getChildren("SpatialColumn")) {

			// Get the component name (X, Y, Z, M) and column index

			componentName = spatialColumn.getChild("ComponentName").getValue();
			columnIndex = spatialColumn.getChild("ColumnIndex").getValue();

			// Validate the component name

			int spatialIndex;
			// Names match case-insensitively. If a component is listed twice, the later column
			// index wins. Column indexes stay strings here and are not validated.
			if (componentName.equalsIgnoreCase("X")) {
				spatialIndex = 0;
			}
			else if (componentName.equalsIgnoreCase("Y")) {
				spatialIndex = 1;
			}
			else if (componentName.equalsIgnoreCase("Z")) {
				spatialIndex = 2;
			}
			else if (componentName.equalsIgnoreCase("M")) {
				spatialIndex = 3;
			}
			else {
				throw new RuntimeException(
					"CSVDataSet : Unknown spatial component '" + componentName
						+ "'");
			}

			this.spatialColumnIndexes[spatialIndex] = columnIndex;
			Message.print("CSVDataSet", "Spatial component '"
				+ componentName + "' has column index '" + columnIndex + "'");
		}

		// Read the spatial offset (can be null in the configuration file)

		DataKey spatialOffset;
		spatialOffset = this.config.getChild("SpatialOffset");
		if (spatialOffset != null) {
			// An offset needs X, Y and Z children; it has no M part. Without a SpatialOffset
			// section the field stays null.
			this.spatialOffset = new Coord3dDouble(0.0, 0.0, 0.0);
			this.spatialOffset.setX(Double.parseDouble(spatialOffset.getChild(
				"X").getValue()));
			this.spatialOffset.setY(Double.parseDouble(spatialOffset.getChild(
				"Y").getValue()));
			this.spatialOffset.setZ(Double.parseDouble(spatialOffset.getChild(
				"Z").getValue()));
			Message.print("CSVDataSet", "Spatial offset is "
				+ this.spatialOffset);
		}

		// Read the attribute column indexes

		if (this.modelDefinition.getAttributeSetCount() > 0) {
			int index;

			DataKey attributeColumns;

			// This section is read only when the model has an attribute set. In that case it must
			// be present.
			attributeColumns = this.config.getChild("AttributeColumns");

			for (DataKey attributeColumn : attributeColumns.getChildren("AttributeColumn")) {

				// Get the attribute name and column index

				String attributeName;
				attributeName = attributeColumn.getChild("AttributeName").getValue();

				columnIndex = attributeColumn.getChild("ColumnIndex").getValue();

				// Look up the attribute position; unknown attributes are ignored

				index = this.attributeSet.indexOf(attributeName);
				// Names not in the attribute set are logged with position -1 and skipped. A name
				// listed twice keeps its last column index.
				if (index >= 0) {
					this.attributeColumnIndexes[index] = columnIndex;
				}

				Message.print("CSVDataSet", "Attribute '" + attributeName
					+ "'"
					+ (index < 0 ? "" : " ("
						+ this.attributeSet.get(index).getTypeDescription()
						+ ")") + " (position " + index + ") has column index "
					+ columnIndex);
			}
		}

		// Read the column separator from the configuration (defaults to
		// tab) and convert it to an integer value if necessary

		String separator;
		// The default is the two-character text backslash-t, not a tab character. Only that text,
		// ";" and ":" are taken literally. Any other value must be a decimal character code, e.g.
		// "44" gives ','. A literal "," throws NumberFormatException.
		separator = this.config.getChildValue("Separator", "\\t");
		if (separator.equalsIgnoreCase("\\t")) {
			this.columnSeparator = (int)'\t';
		}
		else if (separator.equalsIgnoreCase(";")) {
			this.columnSeparator = (int)';';
		}
		else if (separator.equalsIgnoreCase(":")) {
			this.columnSeparator = (int)':';
		}
		else {
			this.columnSeparator = Integer.parseInt(separator);
		}
		Message.print("CSVDataSet", "The column separator is '" + separator
			+ "' (" + this.columnSeparator + ")");

		// Read the charset from the configuration (left null if not set)

		String charsetName;
		// An empty name leaves the charset null. Charset.forName throws for an unknown or
		// unsupported name, which fails the whole open.
		charsetName = this.config.getChildValue("Charset", "");
		if (charsetName.length() > 0) {
			this.charset = Charset.forName(charsetName);
		}
		Message.print("CSVDataSet", "The charset is '" + charsetName + "'");

		// Read the "ignore first line" option (defaults to false)

		this.ignoreFirstLine = this.config.getChildValue("IgnoreFirstLine",
			"false").equalsIgnoreCase("true");
		Message.print("CSVDataSet", "Ignore the first line? "
			+ this.ignoreFirstLine);

		// Read the "first line has column names" option (defaults to false)

		this.firstLineHasColumnNames = this.config.getChildValue(
			"FirstLineHasColumnNames", "false").equalsIgnoreCase("true");
		Message.print("CSVDataSet", "Column names on first line? "
			+ this.firstLineHasColumnNames);

		// Read the "trim spaces" option (defaults to true)

		this.trimSpaces = this.config.getChildValue("TrimSpaces", "true")
			.equalsIgnoreCase("true");
		Message.print("CSVDataSet", "Trim spaces? " + this.trimSpaces);

		// Read the "unquote" option (defaults to true)

		this.unquote = this.config.getChildValue("Unquote", "true")
			.equalsIgnoreCase("true");
		Message.print("CSVDataSet", "Unquote? " + this.unquote);

		// Read the coordinate reference system transform configuration

		DataKey crsTransform;

		// A transform is built only when both FromCRS and ToCRS are non-empty. Once the
		// CRSTransform section exists, both children must be present.
		crsTransform = this.config.getChild("CRSTransform");
		if (crsTransform == null) {
			this.crsTransform = null;
		}
		else {
			String fromCRS = crsTransform.getChild("FromCRS").getValue();
			String toCRS = crsTransform.getChild("ToCRS").getValue();
			if (fromCRS.length() == 0) {
				this.crsTransform = null;
			}
			else if (toCRS.length() == 0) {
				this.crsTransform = null;
			}
			else {
				this.crsTransform = new CRSTransform(fromCRS, toCRS);
			}
		}
		Message.print("CSVDataSet", "The CRS transform is "
			+ this.crsTransform);

		// Read the comment char

		this.comment = this.config.getChildValue("Comment", "").trim();

		// Read the XML specific options

		// The path to the row element

		this.rowElementPath = this.config.getChildValue("RowElementPath", "");
		Message.print("CSVDataSet", "The XML element row path is '"
			+ this.rowElementPath + "'");

		// The filter on that element

		this.rowElementFilter = this.config.getChildValue("RowElementFilter",
			"");
		Message.print("CSVDataSet", "The XML element row filter is '"
			+ this.rowElementFilter + "'");

		// The start from value

		this.startFrom = Numbers.getInteger(this.config.getChildValue(
			"StartFrom", "-1"), -1);
		Message.print("CSVDataSet", "The start from value is '"
			+ this.startFrom + "'");

		// The skip X value

		this.skipX = Numbers.getInteger(
			this.config.getChildValue("SkipX", "-1"), -1);
		Message.print("CSVDataSet", "The skip X value is '" + this.skipX
			+ "'");
	}

	/**
	 * Reads an attribute value file. The file must contain a list of value
	 * strings, one per line.
	 *
	 * @param valueListPath The path to the value list file.
	 * @param attributeDefinition The corresponding attribute definition.
	 * @return The attribute value list defined by the file.
	 * @throws Exception If the file cannot be read.
	 */

	private static AttributeValueList readValueList(
		final String valueListPath,
		final AttributeDefinition attributeDefinition) throws Exception {

		AttributeValueList valueList;
		BufferedReader valueListStream;

		// Initialize the value list and open the stream containing
		// file values

		valueList = new AttributeValueList();

		// InputStreamReader without a charset decodes with the platform default, not the
		// configured dataset charset.
		valueListStream = new BufferedReader(new InputStreamReader(
			FileSystem.openInputStream(valueListPath)));

		// Read each line of the input stream and add the value to the
		// value list, stopping at the first null value. The name of the
		// value is set to null

		String valueString;
		Object value;

		// Reading stops at the first line that converts to null. Lines after it are never read, so
		// an empty or invalid line ends the list early. Values are added without names.
		while ((valueString = valueListStream.readLine()) != null) {

			// Convert the value string to the requested attribute type

			value = attributeDefinition.valueFromString(valueString);

			if (value == null) {
				break;
			}

			valueList.add(value, null);
		}

		// Close the value list stream and return the new value list

		valueListStream.close();

		return valueList;
	}

	// Implementation of the abstract dataset interface

	@Override
	public final String getDataSetName() {
		// This does not check the closed flag, so the name is still available after close.
		return this.datasetPath;
	}

	@Override
	public final DataSetDescription getDataSetDescription() throws Exception {
		checkClosed();
		return this.description;
	}

	public final void setDataSetDescription(
		final DataSetDescription description) throws Exception {
		checkClosed();
		this.description = description;
	}

	@Override
	public final DataSetPermissions getDataSetPermissions() throws Exception {
		checkClosed();
		return null;
	}

	@Override
	public final ModelDefinition[] getModelDefinitions() throws Exception {
		checkClosed();
		// Always a single-element array, because the format holds exactly one model.
		return new ModelDefinition[]{this.modelDefinition};
	}

	@Override
	public final ModelDefinition getModelDefinition(final long modelId) throws Exception {
		checkClosed();
		// A foreign model id gives null here. The other per-model methods give 0, empty bounds or
		// empty arrays instead.
		if(modelId != this.modelDefinition.getId()) {
			return null;
		}
		return this.modelDefinition;
	}

	@Override
	public final long getObjectCount() throws Exception {
		checkClosed();
		return DefaultDataSet.getObjectCount(this);
	}

	@Override
	public final long getModelObjectCount(final long modelId) throws Exception {
		checkClosed();
		if(modelId != this.modelDefinition.getId()) {
			return 0;
		}
		return DefaultDataSet.getModelObjectCount(this, modelId);
	}

	@Override
	public final SpatialBounds getBounds() throws Exception {
		checkClosed();
		return DefaultDataSet.getBounds(this);
	}

	@Override
	public final SpatialBounds getModelBounds(final long modelId) throws Exception {
		checkClosed();
		if(modelId != this.modelDefinition.getId()) {
			return new SpatialBounds();
		}
		return DefaultDataSet.getModelBounds(this, modelId);
	}

	/**
	 * Creates a new model reader.
	 *
	 * @return The new model reader.
	 * @throws Exception If the reader cannot be set up.
	 */

	private ModelIterator createModelIterator(
		final boolean needSpatials,
		final boolean needAttributes) throws Exception {

		// Every call builds a new reader from the configuration fields. Iterators therefore never
		// share read state.
		return new ModelReader(this.formatType, this.modelDefinition,
			this.spatialColumnIndexes, this.spatialOffset,
			this.attributeSet, this.valueLists, this.attributeColumnIndexes,
			this.datasetPath, this.columnSeparator, this.charset,
			this.ignoreFirstLine, this.firstLineHasColumnNames,
			this.trimSpaces, this.unquote, this.comment,
			this.rowElementPath, this.rowElementFilter,
			this.startFrom, this.skipX, this.crsTransform,
			needSpatials, needAttributes);
	}

	@Override
	public final ModelIterator getModel(final long modelId, final ViewDefinition view, final boolean needSpatials,
			final boolean needAttributes, final AttributeNameList attributeCodes) throws Exception {
		checkClosed();
		// Each call returns a fresh iterator over the whole file.
		if (modelId != this.modelDefinition.getId()) {
			return null;
		}
		return createModelIterator(needSpatials, needAttributes);
	}

	public final ModelIterator getModel(final long modelId, final ObjectIdRestriction objectIdRestriction,
			final SpatialRestriction spatialRestriction, final AttributeRestriction attributeRestriction, final boolean needSpatials,
			final boolean needAttributes, final AttributeNameList attributeCodes) throws Exception {
		checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return null;
		}
		return createModelIterator(needSpatials, needAttributes);
	}

	@Override
	public final SpatialInformationObject[] getObjects(final long modelId, final long[] objectIds, final ViewDefinition view) throws Exception {
		checkClosed();
		if(modelId != this.modelDefinition.getId()) {
			return new SpatialInformationObject[0];
		}
		return DefaultDataSet.getObjects(this, modelId, objectIds, view);
	}

	@Override
	public final SpatialInformationObject[] getObjects(final long modelId, final AttributeRestriction attributeRestriction,
			final ViewDefinition view) throws Exception {
		checkClosed();
		if(modelId != this.modelDefinition.getId()) {
			return new SpatialInformationObject[0];
		}
		return DefaultDataSet.getObjects(this, modelId, attributeRestriction, view);
	}

	@Override
	public final SpatialInformationObject[] getObjects(final long modelId, final ObjectIdRestriction objectIdRestriction,
			final SpatialRestriction spatialRestriction, final AttributeRestriction attributeRestriction) throws Exception {
		checkClosed();
		if (modelId != this.modelDefinition.getId()) {
			return new SpatialInformationObject[0];
		}
		return DefaultDataSet.getObjects(this, modelId, objectIdRestriction, spatialRestriction, attributeRestriction);
	}

	/**
	 * The dataset is read-only. Change and content methods always refuse or throw.
	 */
	public final boolean canApplyChanges() throws Exception {
		return false;
	}

	public final DataSetChangeList applyChanges(final DataSetChangeList changeList,
		final boolean robust, final StatusList statusList) throws Exception {
		throw new RuntimeException("CSVDataSet : This dataset is read-only");
	}

	public final boolean canSetContent() throws Exception {
		checkClosed();
		return false;
	}

	public final void setContent(final DataSet dataSetContent,
		final boolean robust, final StatusList statusList) throws Exception {
		throw new RuntimeException("CSVDataSet : This dataset is read-only");
	}

	@Override
	public final Legend getLegend() throws Exception {
		checkClosed();
		return null;
	}

	public final void setLegend(final Legend legend) throws Exception {
		checkClosed();
		// Only null is accepted, as a no-op. Any real legend throws.
		if(legend != null) {
			throw new IllegalArgumentException("CSVDataSet : This dataset does not support setting a legend");
		}
	}

	@Override
	public final String getResourceName() throws Exception {
		checkClosed();
		return this.datasetPath;
	}

	@Override
	public final Properties getResourceInfo() throws Exception {
		checkClosed();
		return null;
	}

	@Override
	public final ResourceDescriptor getResourceDescriptor() throws Exception {
		checkClosed();
		return null;
	}

	public final AttributeTableManager getAttributeTableManager() throws Exception {
		checkClosed();
		return LocalAttributeTableManager.getInstance();
	}

	@Override
	public final void close() throws Exception {
		// This only sets the flag, so a closed dataset cannot be reopened. The driver creates a
		// new one instead.
		this.closed = true;
	}

	public final boolean isClosed() {
		return this.closed;
	}

}
