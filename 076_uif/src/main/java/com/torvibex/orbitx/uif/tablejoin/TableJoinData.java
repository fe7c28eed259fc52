package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Data associated to one component of the panel that allow the join of a table
 * to an TorviBex attribute table
 * 
 */
public class TableJoinData {
	/**
	 * The TorviBex data set
	 */
	private I_DataSet dataSet;
	
	/**
	 * The TorviBex model definition to fill the modelBox and to the join
	 */
	private ModelDefinition modelDefinition;

	/**
	 * The TorviBex attribute set definition to find the attribute to join
	 */
	private AttributeSetDefinition attributeSet;

	/**
	 * The TorviBex join definition selected to be joined with the table
	 */
	private JoinDefinition joinDefinition;

	/**
	 * The attribute selected to be joined with table attribute
	 */
	private AttributeDefinition attribute;

	/**
	 * The table attribute selected to be joined with the data set attribute
	 */
	private AttributeDefinition tableAttribute;

	/**
	 * The selected row of the join table, -1 if none
	 */
	private int selectedRow = -1;

	/**
	 * Table that contains the fields to join.
	 */
	private AttributeTable externalTable;

	/**
	 * The table model that contains the joins in the join table
	 */
	private TableJoinTableModel joinTableModel;

	/**
	 * Affects the dataSet property.
	 */
        public boolean setDataSet(I_DataSet newDataSet) {
                // Returns true only when the new data set is not the same as the current one
                // according to DataSetUtil.same. Callers can use the result to decide whether to
                // refresh the boxes.
                if( !DataSetUtil.same(dataSet, newDataSet) ) {
                        dataSet = newDataSet;
                        return true;
                }
                return false;
	}

	/**
	 * Returns the dataSet property.
	 */
        public I_DataSet getDataSet() {

                return dataSet;
        }

	/**
	 * Returns the table property.
	 */
        public AttributeTable getTable() {
                return externalTable;
	}


	/**
	 * Opens an external table and set the external table property. If the
	 * table can be opened, the method returns true, else, it returns false
	 */
        public boolean setExternalTable(String newExternalTable) {
                try {
                    // The table is looked up with empty Properties. If findTable throws, the
                    // assignment does not happen, so externalTable keeps its previous value and
                    // false is returned.
                    externalTable=LocalAttributeTableManager.getInstance().findTable(newExternalTable,new Properties());
                    return true;
                } catch (Exception ex) {
                        Message.printError("TableJoinData", ex, "Could not open table '" + newExternalTable + "'");
                        return false;
                }
	}

	/**
	 * Create the TorviBex attribute set from the newly joined table and add
	 * this to the current TorviBex model definition
	 */
        private void addAttributeSetFromTable(String name, long id) {
                // Without an opened table no attribute set is created for the join.
                if( externalTable == null)
                        return;
                ArrayList<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
                try {
                        AttributeDefinition[] cols = externalTable.getColumns();
                        for( int i = 0; i < cols.length; i++) {
                                AttributeDefinition col = cols[i];
				// Only the column name and type are carried over into the new attribute set. The
				// other constructor arguments are left null.
				AttributeDefinition def = new AttributeDefinition(
                                        col.getName(),
                                        null,
                                        col.getType(),
                                        null);
                                attributes.add(def);
                        }
                } catch (Exception e) {
                        // A failure while reading columns does not stop the set from being
                        // created. It then holds only the columns copied before the failure,
                        // possibly none.
                        Message.printError("TableJoinData", e, "Error while adding columns");
                }
                // The id and name come from makeNewJoinDefinition, so this set is the target of
                // the join definition just added.
                AttributeSetDefinition attSet = AttributeSetDefinition.create(
		id,
                name,
                "",
                attributes);
                modelDefinition.addAttributeSet(attSet);
	}

	/**
	 * Returns the join table row count
	 */
	final int getJoinRowCount() {
                return joinTableModel.getRowCount();
	}

	/**
	 * Creates a new TorviBex join definition from the joins table and add
	 * it in the current TorviBex model definition
	 */
        public void makeNewJoinDefinition(String jdname, String jsname) {
                // Nothing is created when the join list is empty or either name is null or empty.
                if ( joinTableModel.getRowCount() == 0)
                        return;

                if ( jdname== null || jdname.length() == 0)
                        return;

                if (jsname == null || jsname.length() == 0)
                        return;

                // The target attribute set id for the join definition. When editing, the old id is
                // reused; otherwise it is one above the highest id in the model.
                long attSetId = 0;

                // if we're modifying, remove existing attribute set and JoinDefinition
                if ( joinDefinition != null) {
                        // remove old attribute set and then join definition
                        attSetId = joinDefinition.getTargetAttributeSetId();
                        // The old join definition and its attribute set are removed first, so the
                        // model never holds two sets with the reused id.
                        modelDefinition.removeJoinDefinition(joinDefinition);

                        AttributeSetDefinition attSet = null;
                        for (int i = 0; i < modelDefinition.getAttributeSetCount(); ++i) {
                                if ( modelDefinition.getAttributeSet(i).getId() == attSetId) {
                                        attSet = modelDefinition.getAttributeSet(i);
                                        break;
                                }
                        }
                        if ( attSet != null)
                                modelDefinition.removeAttributeSet(attSet);

                } else {
                        // find new id
                        for (int i = 0; i < modelDefinition.getAttributeSetCount(); ++i)
                                if (modelDefinition.getAttributeSet(i).getId() > attSetId)
                                        attSetId = modelDefinition.getAttributeSet(i).getId();
                        ++attSetId;
                }

		// Create joins []
		List<JoinedAttributeDefinition> joins = new ArrayList<JoinedAttributeDefinition>();
		// Joins are copied in the row order of the join table.
		for (int i = 0; i < joinTableModel.getRowCount(); ++i) 
			joins.add( joinTableModel.getData(i));
                JoinDefinition jd = new JoinDefinition( jdname, attSetId, jsname, "", joins.toArray( new JoinedAttributeDefinition[0]));

		modelDefinition.addJoinDefinition(jd);
		// The attribute set is built with the same id and name as the join definition's target, so
		// the two stay linked.
		addAttributeSetFromTable(jsname, attSetId);
	}

	/**
	 * Removes the selected TorviBex join definition and all the associated
	 * TorviBex attribute set form the current TorviBex model definition
	 */
        @SuppressWarnings("unchecked")
        public void removeJoinDefinition(JComboBox joinDefBox) {
                // Items in the join combo must be ItemHolders wrapping a JoinDefinition. With no
                // selection a message is printed and nothing is removed.
                ItemHolder holder = (ItemHolder)joinDefBox.getSelectedItem();
                if (  holder == null) { 
                        Message.print("TableJoinData", "There isn't selected a join definition");
                        return;
                }
                JoinDefinition jd = (JoinDefinition)holder.getObject();
                // The join definition is removed from the model only when an attribute set with
                // its target id exists. The combo item is removed in every case.
                for (int i = 0; i < modelDefinition.getAttributeSetCount(); ++i) {
                        AttributeSetDefinition attSet = modelDefinition.getAttributeSet(i);

                        if (attSet.getId() == jd.getTargetAttributeSetId()) {
                                modelDefinition.removeJoinDefinition(jd);
				modelDefinition.removeAttributeSet(attSet);
			}
		}

                joinDefBox.removeItem(holder);
	}

	/**
	 * Fills the modelBox with the TorviBex model definitions found in the
	 * data set. If "changeSelection" parameter is set to true, it tries to
	 * keep the same TorviBex model definition as the actual one. Otherwise,
	 * it selects the first TorviBex model definition of the data set.
	 */
        public void fillModelBox(JComboBox<ItemHolder> modelBox, JComboBox<ItemHolder> joinBox, boolean changeSelection) {
                modelBox.removeAllItems();

                ItemHolder selected = null;
                try {
                        ModelDefinition[] vModels;
                        vModels = dataSet.getModelDefinitions();

                        for (int i = 0; i < vModels.length; ++i) {
                                ModelDefinition mdl = vModels[i];
                                // Each item holds the ModelDefinition itself and is labelled with
                                // its name.
                                ItemHolder holder = new ItemHolder((Object)mdl,  mdl.getName());
                                modelBox.addItem(holder);
                                // Matching is by id, not by reference, because the definitions are
                                // read again from the data set.
                                if (changeSelection)
					if ( modelDefinition != null && mdl.getId() == modelDefinition.getId() )
	                                        selected = holder;
			}

                        if (selected != null) {
                                modelDefinition = (ModelDefinition)selected.getObject();
                                modelBox.setSelectedItem(selected);
                        } else {
                                // Without a kept selection the first model of the data set becomes
                                // current, or null when the data set has none.
                                modelDefinition = null;
                                if (vModels.length > 0)
                                        modelDefinition = vModels[0];
			}
                        // The join box is rebuilt from the model chosen above, so it must run
                        // after modelDefinition is set.
                        fillJoinBox(joinBox,changeSelection);
                } catch (Exception e) {
                        // Any failure is only reported, and modelBox may be left partly filled.
                        Message.printError("TableJoinData", e, "Exception while filling ModelList");
		}
	}

        public void setCurrenJoinDefinition(JoinDefinition jd){
            this.joinDefinition=jd;
        }

        public JoinDefinition getCurrenJoinDefinition(){
            return joinDefinition;
        }

	/**
	 * Fills the joinBox with the TorviBex join definition found in the
	 * TorviBex model definition . If "changeSelection" parameter is set to
	 * true, it tries to keep the same TorviBex join definition as the
	 * actual one. Otherwise, it set the selection in the joinBox to the
	 * first TorviBex join definition.
	 */
        public void fillJoinBox(JComboBox<ItemHolder> joinBox, boolean changeSelection) {
                joinBox.removeAllItems();
                if (modelDefinition == null)
                        return;

                ItemHolder selected = null;
                try {
                        for (int i = 0; i < modelDefinition.getJoinDefinitionCount(); ++i) {
                                JoinDefinition jd = modelDefinition.getJoinDefinition(i);
                                // Items are labelled by target attribute set name but matched by
                                // target attribute set id.
                                ItemHolder holder = new ItemHolder((Object)jd, jd.getTargetAttributeSetName());
                                joinBox.addItem(holder);

                                if ( changeSelection && joinDefinition!= null) {
                                        if (jd.getTargetAttributeSetId() == joinDefinition.getTargetAttributeSetId()) {
                                                selected = holder;
					}
				}
			}

                        if (selected != null) {
                                joinDefinition = (JoinDefinition)selected.getObject();
                                joinBox.setSelectedItem(selected);
                        } else {
                                // Without a kept selection the first join definition becomes
                                // current, or null when the box is empty.
                                joinDefinition = null;
                                if (joinBox.getItemCount() > 0)
                                        joinDefinition = (JoinDefinition)joinBox.getItemAt(0).getObject();
			}
                } catch (Exception e) {
                        Message.printError("TableJoinData", e, "Exception while filling JoinList");
		}
	}

	/**
	 * Fills the tableAttributeBox with the attributes found in the table
	 */
        public void fillTableAttributeBox(JComboBox<ItemHolder> tableAttributeBox) {
                tableAttributeBox.removeAllItems();
                if ( externalTable == null)
                        return;

                try {
                        AttributeDefinition[] cols = externalTable.getColumns();
                        for( int i = 0; i < cols.length; i++) {
                                AttributeDefinition col = cols[i];
                                // Each item holds the column's AttributeDefinition, labelled "name
                                // (type)".
                                tableAttributeBox.addItem(
                                        new ItemHolder((Object)col,col.getName() + " ("+col.getTypeDescription()+")"));
			}
                } catch (Exception e) {
                        Message.printError("TableJoinData", e, "Error while adding columns");
		}
	}

	/**
	 * Fills the attributeBox with the attributes in the TorviBex model
	 * definition attributes sets. If "changeSelection" parameter is set to
	 * true, it tries to keep the same attribute as the actual one.
	 * Otherwise, it selects the first attribute of the TorviBex model
	 * definition.
	 */
        public void fillAttributeBox(JComboBox<ItemHolder> attributeBox, boolean changeSelection) {
                // With no model the box is not cleared and keeps its previous items.
                if ( modelDefinition == null)
                        return;

                attributeBox.removeAllItems();
                ItemHolder selected = null;
                for(int i = 0; i < modelDefinition.getAttributeSetCount(); ++i) {
                        AttributeSetDefinition attSet = modelDefinition.getAttributeSet(i);
                        for( int j = 0; j < attSet.size(); ++j ) {
                                AttributeDefinition col = attSet.get(j);
                                // The holder object is a two-element array: the attribute set
                                // first, the attribute second. Readers must cast both entries.
                                Object vObjs[] = new Object[2];
                                vObjs[0] = attSet;
                                vObjs[1] = col;
                                ItemHolder holder = new ItemHolder(vObjs,attSet.getName() + " : " + col.getName() + " ("+col.getTypeDescription()+")");
                                attributeBox.addItem(holder);

                                if ( changeSelection && attributeSet != null && attribute != null ) {
                                        // An attribute is kept when its set has the same id and
                                        // its name matches, ignoring case.
                                        if (attSet.getId() == attributeSet.getId() && col.getName().equalsIgnoreCase(attribute.getName())) {
                                                selected = holder;
					}
				}
			}
		}

                if (selected != null) {
                        Object vObjs[] = (Object[])selected.getObject();
                        attributeSet = (AttributeSetDefinition)vObjs[0];
                        attribute = (AttributeDefinition)vObjs[1];
                        attributeBox.setSelectedItem(selected);
                } else {
                        // Fallback is the first attribute of the first attribute set. If the model
                        // has no sets, attributeSet keeps its old value and attribute stays null.
                        attribute = null;
                        if ( modelDefinition.getAttributeSetCount() > 0) {
                                attributeSet = modelDefinition.getAttributeSet(0);
                                if ( attributeSet.size() > 0)
                                        attribute = attributeSet.get(0);
			}
		}
	}

	/**
	 * Sets the modelDefinition property
	 */
        public boolean setModel(ModelDefinition newModelDefinition) {
		// The model is replaced only when one is already set and the ids differ. With no current
		// model this returns false and leaves it null. newModelDefinition is dereferenced, so it
		// must not be null here.
		if ( modelDefinition!= null && modelDefinition.getId() != newModelDefinition.getId() ) {
			modelDefinition = newModelDefinition;
                        return true;
		}
                return false;
	}

	/**
	 * Returns the modelDefinition property
	 */
        public ModelDefinition getModel() {
                return modelDefinition;
	}

	/**
	 * Sets the attributeSet property
	 */
        public void setAttributeSet(AttributeSetDefinition newAttributeSet) {
                attributeSet = newAttributeSet;
	}

	/**
	 * Returns the AttributeSet property
	 */
        public AttributeSetDefinition getAttributeSet() {
                return attributeSet;
	}

	/**
	 * Returns joined attribute set property
	 */
        public AttributeSetDefinition getJoinedAttributeSet() {
                // Needs both a current model and a current join definition. The set is found by
                // the join's target name.
                return modelDefinition.findAttributeSet(
                        (joinDefinition.getTargetAttributeSetName()));
	}

	/**
	 * Sets the attribute property
	 */
        public void setAttribute(AttributeDefinition newAttribute) {
                attribute = newAttribute;
	}

	/**
	 * Sets the tableAttribute property
	 */
        public void setTableAttribute(AttributeDefinition newTableAttribute) {
                tableAttribute = newTableAttribute;
	}

	/**
	 * Adds a join definition to the joinTableModel
	 */
        public void addJoin(JoinedAttributeDefinition joinDef) {
                joinTableModel.addJoin( joinDef );
	}

	/**
	 * Sets up the joinTable with the joinTableModel
	 */
        public void setupJoinTableModel(JTable joinTable) {
                // Must be called before any method that uses joinTableModel, including
                // getJoinRowCount, addJoin and validateJoin.
                joinTableModel = new TableJoinTableModel();
                joinTable.setModel(joinTableModel);
	}

	/**
	 * Adds the join between the attribute and the tableAttribute to the
	 * joinTableModel
	 */
        public boolean addCurrentJoin() {
                // A join is added only when both attributes are chosen and the data set attribute
                // is not already used. attributeSet supplies the set name and must be non-null at
                // this point.
                if ( attribute != null && tableAttribute != null ) {
                        if (validateJoin(attribute.getName(), tableAttribute.getName())) {
                                addJoin(new JoinedAttributeDefinition( 
						attributeSet.getName(), 
                                        attribute.getName(), 
                                        tableAttribute.getName() ));
                                return true;
			}
		}
                return false;
	}

	/**
	 * Removes the join of the selected row from the joinTableModel
	 */
        public boolean removeCurrentJoin() {
                // selectedRow is only changed through setSelectedRow. Removing a join does not
                // reset it.
                if ( selectedRow != -1) {
                        joinTableModel.removeJoin(selectedRow);
                        return true;
		}
                return false;
	}

	/**
	 * Validates the join between the "attributeName" TorviBex attribute and
	 * the "tableAttribute" table attribute
	 */
        public boolean validateJoin(String attributeName, String columnName) {
                // columnName is passed through, but the table model checks only the data set
                // attribute name.
                return joinTableModel.validateJoin(attributeName, columnName);
	}

	/**
	 * Sets the selected row of the joinTable
	 */
        public void setSelectedRow(int newSelectedRow) {
                selectedRow = newSelectedRow;
	}

	/**
	 * Look for the new location of the data when the data set has been
	 * changed
	 */
        public void dataSetHasChanged() throws Exception {
		long modelId; 
		String attSetName; 
		String jdefName; 
		String attrName;

                // Without a data set all current references are kept as they are.
                if (dataSet == null) 
                        return;

		// The order matters. The attribute set and join definition are looked up in the model
		// fetched here, and the attribute in the attribute set fetched below. Model is matched by
		// id; the others are matched by name.
		if ( modelDefinition != null ) {
			modelId = modelDefinition.getId();
                        modelDefinition = dataSet.getModelDefinition(modelId);
		}
		if ( attributeSet != null) {
			attSetName = attributeSet.getName();
			attributeSet = modelDefinition.findAttributeSet(attSetName);
		}
		if ( joinDefinition != null) {
			jdefName = joinDefinition.getTargetAttributeSetName();
			joinDefinition = modelDefinition.findJoinDefinition(jdefName);
		}
		if ( attribute != null) {
			attrName = attribute.getName();
			attribute = attributeSet.find(attrName);
		}
	}
}
