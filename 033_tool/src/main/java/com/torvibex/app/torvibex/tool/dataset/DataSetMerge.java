package com.torvibex.app.torvibex.tool.dataset;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DataSetMerge {
	public static final String MODULE="DataSetMerge";

	/** Merge set 1 into set 2, the models of set 1 are added to set 2 as new models*/
	public static final int MODELS_ADD=10;

	/** Merge set 1 into set 2, data from set 1 added to models with the same name, if all models are not identical, the merge aborts.*/
	public static final int MODELS_MERGE_EXACT=20;

	/** Merge set 1 into set 2, data from set 1 is copied into the models at the same position (if same spatial object type), a best fit merge.*/
	public static final int MODELS_MERGE_BESTFIT=30;

	/**
	 * Both datasets are checked before anything is changed.
	 */
	private static boolean isUsableLocal(I_DataSet dataSet) {
		if(dataSet==null || dataSet.isClosed() || !dataSet.isLocal())
			return false;
		return true;
	}
	
	public static void merge(int method, I_OrbitClient orbitClient, String dataPath1, I_DataSet dataSet2) throws Exception {
		Message.print(MODULE, "Merging '"+dataPath1+"' into '"+dataSet2.getDataSetName()+"'");
		I_DataSet dataSet1=openSibling(dataPath1, orbitClient);
		merge(method, dataSet1, dataSet2);
	}

	public static void merge(int method, I_DataSet dataSet1, I_DataSet dataSet2) throws Exception {
		if(!isUsableLocal(dataSet1))
			throw new RuntimeException("Input dataset not ready!");
		if(!isUsableLocal(dataSet2))
			throw new RuntimeException("Output dataset not ready!");
		Message.print(MODULE, "Input: "+dataSet1.getDataSetName()
									+" has "+dataSet1.getModelDefinitions().length+" models.");
		Message.print(MODULE, "Output: "+dataSet2.getDataSetName()
									+" has "+dataSet2.getModelDefinitions().length+" models.");
		// Used only by MODELS_ADD.
		long newModelId=0;
		switch (method) {
		case MODELS_ADD: {
			ArrayList<Model> models=new ArrayList<Model>();
			Legend dataSet2Legend=dataSet2.getLegend();
			if(dataSet2Legend==null)
				dataSet2Legend=Legend.create();

			for(ModelDefinition modelDef2 : dataSet2.getModelDefinitions()) {
				models.add(dataSet2.getModel(modelDef2.getId()));
				if(modelDef2.getId()>newModelId)
					newModelId=modelDef2.getId();
			}

			// For example, if the output's model ids are 3 and 7, the input models become 8, 9 and
			// so on. An empty output starts at 1.
			newModelId++; //next available id
			ArrayList<ModelDefinition> modelDefs1=new ArrayList<ModelDefinition>();
			ArrayList<Model> models1=new ArrayList<Model>();
			modelDefs1.addAll(Arrays.asList(dataSet1.getModelDefinitions()));
			for(ModelDefinition modelDef1: modelDefs1) {
				// The old id is kept because the input's legend and model are still looked up by
				// it after setId.
				long oldId=modelDef1.getId();
				// The new id goes on a copy: the input's own definition keeps its id (a shapefile's
				// model is read under id 1 only).
				modelDef1=modelDef1.copy();
				modelDef1.setId(newModelId);
				Message.print(MODULE, "assigning id : "+newModelId);
				if(dataSet1.getLegend()!=null) {
					LegendSetup modelLegend1=dataSet1.getLegend().getForModel(oldId);
					if(modelLegend1!=null) {
						// The new id is set on the result of copy(), not on the setup held by the
						// input's legend.
						modelLegend1=modelLegend1.copy();
						modelLegend1.setModelId(newModelId);
						dataSet2Legend.add(modelLegend1);
					}
				}
				newModelId++;
				Model model1=dataSet1.getModel(oldId);
				model1.setDefinition(modelDef1);
				models1.add(model1);
			}
			models.addAll(models1);
			dataSet2.setModels(models.toArray(new Model[0]),false);
			dataSet2.setLegend(dataSet2Legend);
			break; }
		case MODELS_MERGE_EXACT:
			boolean mergePossible=true;
			// An exact match needs the same model count and, position by position, equal user
			// names, set counts, set sizes, and attribute user names and types.
			if(dataSet1.getModelDefinitions().length==dataSet2.getModelDefinitions().length) {
				ModelDefinition[] modelDefs=dataSet1.getModelDefinitions();
				ModelDefinition[] modelDefs2=dataSet2.getModelDefinitions();
				for(int i=0;mergePossible && i<modelDefs.length;i++) {
					if(!modelDefs[i].getUserName().equals(modelDefs2[i].getUserName()) || modelDefs[i].getAttributeSetCount()!=modelDefs2[i].getAttributeSetCount()) {
						mergePossible=false;
					} else {
						for(int j=0;mergePossible && j<modelDefs[i].getAttributeSetCount();j++) {
							AttributeSetDefinition asd = modelDefs[i].getAttributeSet(j);
							AttributeSetDefinition asd2 = modelDefs2[i].getAttributeSet(j);
							if(!asd.getUserName().equals(asd2.getUserName()) ||
									!asd.getUserName().equals(asd2.getUserName()) ||
									asd.size()!=asd2.size()) {
								mergePossible=false;
							} else {
								for(int k=0;mergePossible && k<asd.size();k++) {
									AttributeDefinition attD = asd.get(k);
									AttributeDefinition attD2 = asd2.get(k);
									if(!attD.getUserName().equals(attD2.getUserName()) || attD.getType()!=attD2.getType()) {
										mergePossible=false;
									} 
								}
							}
						}
					}
				}
			} else {
				mergePossible=false;
			}
			if(!mergePossible)
				throw new Exception(MODULE+" : Models don't match exactly.");
			else
				Message.print(MODULE, "Exact model correlation. Continuing with bestfit merge.");
		// No break above. An exact match falls through into the best-fit copy, which then pairs
		// the models by position.
		case MODELS_MERGE_BESTFIT:
			ModelDefinition[] modelDefs1=dataSet1.getModelDefinitions();
			ModelDefinition[] modelDefs2=dataSet2.getModelDefinitions();
			//prepare new legend
			Legend modelLegend=Legend.create();
			// Models are paired by index up to the shorter list. Extra models on either side are
			// left out, and they are also missing from the new legend set below.
			for(int i=0 ;i<Math.min(modelDefs1.length,modelDefs2.length);i++) {
				long modelId1=dataSet1.getModelDefinitions()[i].getId();
				long modelId2=dataSet2.getModelDefinitions()[i].getId();
				Model model1=dataSet1.getModel(modelId1);
				Model model2=dataSet2.getModel(modelId2);
				//copy model objects (reassign IDs - no duplicates)
				//copy only data from matching attribute sets
				copyModelObjects(modelDefs1[i], model1, modelDefs2[i], model2);

				LegendSetup modelSetup1=dataSet1.getLegend()!=null ? dataSet1.getLegend().getForModel(modelId1) : null;
				LegendSetup modelSetup2=dataSet2.getLegend()!=null ? dataSet2.getLegend().getForModel(modelId2) : null;
				// The output's own legend setup wins. The input's setup is used only when the
				// output has none, and a copy of it is re-pointed to the output model id.
				if(modelSetup2!=null) {
					modelLegend.add(modelSetup2);
				} else if (modelSetup1!=null) {
					modelSetup1=modelSetup1.copy();
					modelSetup1.setModelId(modelId2);
					modelLegend.add(modelSetup1);
				}
			}
			dataSet2.setLegend(modelLegend);
			Message.print(MODULE, "Bestfit finished.");
			break;
		}
		// This runs for every method value, including an unknown one that changes nothing else.
		dataSet2.getDataSetDescription().setUserName(null); 
	}
	
	/** Copy the model objects from input to output model
	 * attributes data is copied based on correspondence of input and output attributeSets (same name or user name)
	 */
	private static void copyModelObjects(ModelDefinition inputDef,Model inputModel,ModelDefinition outputDef,Model outputModel) throws RuntimeException {
		// This throws out of merge, but model pairs handled earlier have already been copied into
		// the output.
		if (inputDef.getSpatialObjectType()!=outputDef.getSpatialObjectType())
			throw new RuntimeException(MODULE+" : Incompatible models (spatial object type doesn't match).");
		// Copied objects get ids after the highest existing id. For example, if the output's
		// highest id is 41, the first copied object becomes 42. An empty output starts at 1.
		long newObjectId=0;
		for(int i=0; i<outputModel.getObjectCount();i++) {
			if(outputModel.getObject(i).getObjectId()>newObjectId)
				newObjectId=outputModel.getObject(i).getObjectId();
		}
		//copy objects with their attribute sets converted to the output definitions
		for(int i=0;i<inputModel.getObjectCount();i++) {
			try {
				SpatialInformationObject inputSio = inputModel.getObject(i);
				SpatialInformationObject newSio=new SpatialInformationObject(++newObjectId,inputSio.getSpatialObject().copy(),null);
				// When both sides have exactly one attribute set, that set is copied whatever its
				// name. Otherwise a set is copied only when its name or user name matches.
				boolean nameMatch =(outputDef.getAttributeSetCount()==1 && inputDef.getAttributeSetCount()==1) ? false : true;

				for(int outAs=0 ;outAs<outputDef.getAttributeSetCount();outAs++) {
					AttributeSetDefinition outAsd = outputDef.getAttributeSet(outAs);
					for(int inAs=0; inAs<inputDef.getAttributeSetCount();inAs++) {
						AttributeSetDefinition inAsd = inputDef.getAttributeSet(inAs);
						if(nameMatch) {
							boolean nameMatch2 = inAsd.getName().equals(outAsd.getName());
							boolean userNameMatch = inAsd.getUserName().equals(outAsd.getUserName());
							if (!nameMatch2 && !userNameMatch)
								continue;
						}
						//Prepare all input data from corresponding attribute sets
						for(int inAttSet=0; inAttSet<inputSio.getAttributeSetCount();inAttSet++) {
							AttributeSet inAs1 = inputSio.getAttributeSetAt(inAttSet);
							// Only data whose set definition id matches the input set is
							// converted.
							if (inAs1.getSetDefinitionId()==inAsd.getId()) {
								//copy data
								AttributeSet newSet=AttributeSet.convertToNew(outAsd, inputSio, inAsd,inAs1,true,true);
								newSio.addAttributeSet(newSet);
							}
						}
					}
				}
				outputModel.addObject(newSio,true);
			} catch (Exception e) {
				// An object that fails is logged and skipped, and the remaining objects are still
				// copied.
				Message.printError(MODULE, e, "Error while copying object");
			}
		}
	}

	private static I_DataSet openSibling(String dataPath, I_OrbitClient orbitClient) throws Exception {
		String oglPath=Files.replaceExtension(dataPath, "olg");
		Message.print(MODULE, "Trying sibling legend '"+oglPath+"'");
		I_DataSet dataSet1 = null;
		// An already open dataset is reused as it is. The sibling legend is read only when the
		// dataset is newly opened. If both lookups fail, the result is null.
		if(orbitClient.findDataSet(dataPath)!=null) {
			dataSet1=orbitClient.findDataSet(dataPath);
		} else if((dataSet1=orbitClient.openDataSet(dataPath))!=null) {
			//attempt to load sibling legend
			if(new File(oglPath).exists()) {
				Legend legend=LegendStore.readLegend(oglPath);
				if(legend!=null) {
					dataSet1.setLegend(legend);
					Message.print(MODULE, "Legend succesfully assigned.");
				}
			}
		}
		return dataSet1;			
	}
}
