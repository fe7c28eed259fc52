package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.filter.AttributeSetFilter;
import com.torvibex.orbit.core.filter.ext.AttributeRestriction;
import com.torvibex.orbit.core.filter.ext.AttributeSetCombinationFilter;
import com.torvibex.orbit.core.filter.ext.CombinedAttributeSetFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.List;

import javax.swing.JComboBox;

/**
 * This class is used to run querys stored in the QueryBuilder
 */
public class QueryRunner {
	
	/**
	 * Get a query defined in the QueryBuilder QueryPanel
	 * @param quilder
	 * @param dataSet
	 * @param modelId
	 * @return
	 */
	public AttributeSetCombinationFilter getQuery(QueryBuilder quilder, I_DataSet dataSet, long modelId){

		// One condition button per condition; with none there is no query and null is returned.
		int bsize = ((QueryBuilderPanel)quilder.getComponent()).getConditionButtonSize();

		if(bsize==0)
			return null;

		// Each buttons is a condtion field.
		AttributeRestriction[] filters = new AttributeRestriction[bsize];

		// For each button...
		for(int b=0;b<bsize;b++){

			// Get the condition defined.
			Condition condition = ((QueryBuilderPanel)quilder.getComponent()).getConditionButton(b).getCondition();

			// Get the filter in the condition
			filters[b] = condition.makeAttributeFilter(dataSet.getDataSetName(),modelId);
		}

		AttributeSetFilter setFilter = null;

		// Get all filter and combine them
		if(filters.length==0){
			setFilter = null;
		}
		else if(filters.length==1){
			setFilter = filters[0];
		}

		else{

			AttributeSetFilter f1 = filters[0];
			AttributeSetFilter f2;

			// Same left fold as QueryReader: operator i-1 joins the result so far with filter i.
			for(int i=1;i<filters.length;i++){

				f2 = filters[i];

				// Get the combination operator
				String operatorName= ((QueryBuilderPanel)quilder.getComponent()).getOperator(i-1);

				f1 = new CombinedAttributeSetFilter(operatorName, new AttributeSetFilter[] {
						f1, f2 });
			}

			setFilter = f1;
		}

		// Create the query
		return new AttributeSetCombinationFilter(dataSet.getDataSetName(), modelId,setFilter);
	}

	/**
	 * TODO.
	 * @param qpanel
	 * @param filter
	 */
	public void setQuery(QueryBuilderPanel qpanel, AttributeSetCombinationFilter filter){
		
		String datasetName = filter.getDataSetName();
		
		long modelId = filter.getModelId();
		
		AttributeSetFilter f = filter.getAttributeSetFilter();
		
		// TODO: Set the filter in the QueryBuilder
		
		throw new RuntimeException("Not finished.");
	}
	
	/**
	 * Run the query defined in QueryBuilder
	 * @param quilder
	 */
	public void runQuery(QueryBuilder quilder, I_DataSet dataSet, long modelId){

		try {
			// Test if the find operation is allowed.
			if (!ObjectFinder.isDataSetFindAllowed(dataSet)) {
				// The search is skipped when the dataset does not allow find; only a message is
				// printed.
				Message.print("QueryRunner",
						"The 'find' operation is not possible for dataset type '"
								+ dataSet.getDataSetName() + "'");
				return;
			}

			
			com.torvibex.orbit.core.object.attribute.AttributeRestriction filter = null;

			// Checking if no combinator is OR, then the query 
			// could be converted in the IN operator
			int bsize = ((QueryBuilderPanel)quilder.getComponent()).getConditionButtonSize();

			// Fast path: if no connector is OR and every condition uses IN, all conditions go into
			// one restriction searched with findObjects instead of filterObjects.
			if(bsize!=0){

				List<JComboBox> lists = ((QueryBuilderPanel)quilder.getComponent()).getConnectorBoxes();

				boolean isIN = true;

				for(JComboBox box : lists){

					String s = box.getSelectedItem().toString();

					// Connector text is compared case-insensitively, so "or" also selects the
					// general path.
					if(s.equalsIgnoreCase("OR")){
						isIN = false;
						break;
					}
				}

				if(isIN){

					filter = new com.torvibex.orbit.core.object.attribute.AttributeRestriction(modelId);

					// For each button...
					for(int b=0;b<bsize;b++){

						// Get the condition defined.
						Condition condition = ((QueryBuilderPanel)quilder.getComponent()).getConditionButton(b).getCondition();

						AttributeRestriction restr = condition.makeAttributeFilter(dataSet.getDataSetName(),modelId);

						// One non-IN condition drops the whole fast path; resetting to null sends
						// the query through getQuery.
						if(!restr.getOperator().equalsIgnoreCase("IN")){
							filter=null;
							break;
						}

						filter.add(
								new AttributeRestrictionItem(restr.getAttributeSetName(),restr.getAttributeName(), restr.getAllowedValues())
						);
					}
				}
			}



			ObjectHolder[] objectHolders = null;

			if(filter!=null){
				objectHolders = dataSet.findObjects(filter);
			}
			else{
				// Get the query
				AttributeSetCombinationFilter query = getQuery(quilder,dataSet,modelId);

				// getQuery returns null only when there are no conditions.
				if (query == null) {
					return;
				}

				// Filter the objects.
				objectHolders = dataSet.filterObjects(query);	
			}

			// Check the objects found.
			if (objectHolders != null && objectHolders.length > 0) {
				// Create the object wrapper array :
				ObjectWrapper[] wrappers= ObjectWrapper.create(dataSet
						.getOrbitClient(), objectHolders);
				// Replace the list :
				quilder.getObjectFinder().replaceObjectList(wrappers);
			}
			else {
				// Nothing matched: clear the list.
				quilder.getObjectFinder().replaceObjectList(new ObjectWrapper[0]);
			}
		}
		catch(Exception ex) {				
			// Any failure, including a cast or a missing selection, is only reported, not
			// rethrown.
			Message.printError("QueryRunner", ex,"Filter objects");
		}
	}
}
