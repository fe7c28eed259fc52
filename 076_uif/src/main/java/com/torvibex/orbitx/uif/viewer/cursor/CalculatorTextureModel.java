/*
 * Places the cursor where the mouse ray meets a texture model's height model, intersected in the
 * projection's CRS.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.rendergl.geomodel.TextureModel;

public class CalculatorTextureModel implements CursorPositionCalculator {

    private TextureModel textureModel;

    public CalculatorTextureModel(TextureModel textureModel) {
        this.textureModel = textureModel;
    }

    @Override
    public ViewCursorPosition calculatePosition(ViewSurface vs, double  screenX, double screenY, boolean showParallelDirection, double screenDPI) {
        ViewProjection vp;
        if ((vp = vs.getProjection()) == null) {
            return null;
        }
        OLine3D mouseLine;
        mouseLine = OLine3D.create();
        vp.pixelToWorld(screenX, screenY, mouseLine);

        OPoint3D intersection;
        // Only CRS, projection and position are set; unlike the plane-based calculators, no object
        // plane, radius or symbol points are given. When the model returns no intersection, null
        // is returned.
        if((intersection = textureModel.getHeightModelIntersection2(vp.getCRS(), mouseLine)) != null){
            ViewCursorPosition pos = new ViewCursorPosition();
            pos.setCRS(vp.getCRS());
            pos.setProjection(vp);
            pos.setPosition(intersection);
            return pos;
        }else{
            return null;
        }
    }
}
