/*
 * Builds one model from a binary STL file, adding one area object per triangle record until the
 * header's triangle count is reached or the stream runs out; the model definition is created once
 * at class load and shared.
 */
package com.torvibex.orbitx.driver.stl;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.io.FileSystem;

import java.io.BufferedInputStream;

final class ModelReader {

  private static ModelDefinition modelDefinition;


  private ModelReader() {
  }

  final static ModelDefinition getModelDefinition() {
    return modelDefinition;
  }

  final static Model readModel(STLHeader _header) throws Exception {
    Model model = Model.create(modelDefinition);
    BufferedInputStream inputStream = new BufferedInputStream(FileSystem.openInputStream(_header.getPath()), 65536);
    // Skips the 80-byte preamble and the 4-byte triangle count that STLHeader has already read.
    inputStream.skip(80 + 4);
    for (int i = 0; i < _header.getTriangleCount(); ++i) {
      // Peeks one byte without consuming it, so a file shorter than its count yields fewer objects
      // instead of a failed read.
      if (!hasMoreData(inputStream)) {
        break;
      }
      model.addObject(ObjectReader.readObject(i, inputStream, false), false);
    }
    inputStream.close();
    return model;
  }


  private static boolean hasMoreData(BufferedInputStream _inputStream) throws Exception {
    _inputStream.mark(1);
    int next = _inputStream.read();
    _inputStream.reset();
    return next >= 0;
  }


  static {
    modelDefinition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{ObjectReader.attributeSetDefinition});
  }
}
