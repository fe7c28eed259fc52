package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.animation.MotionCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.HandDrag;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;

import java.awt.geom.Point2D;

/**
 * <p>Zoom the subject of a camera projection by using a two finger based gesture.</p>
 */

public final class HandGestureZoom extends HandDrag {
    //------------Variable Declaration
        /**
         * Provide access to an interactive scene, perspective or orthogonal
         */
        private MapViewer viewer;
        
        /**
         * Control the relation between the interactive scene and the active entities
         */
        @SuppressWarnings("FieldCanBeLocal")
        private ViewportFunction viewportFunction;

        /**
         * Touches at the start of the gesture
         */
        private FTouch firstTouch;  private  FTouch secondTouch;
        /**
        * Projection at the start of the gesture
        */
        private ViewProjection startProjection; 
        /**
         * View definition at the start of the gesture
         */
        private ViewDefinition startDefinition;
        
        /************ Variable related to the "pickup" point ****************/
        private OPoint3D pickPoint;
        
        /**
         * Motion caches of the two fingers
         */
        private MotionCache firstCache, secondCache;
        /**
         * Initial distance between the fingers and minimum motion distance
         */
        private double startDistance,minimumDistance;
        /**
         * Initial, firstTouch and  secondTouch coordinates  
         */
        private OPoint2D initialFirst, initialSecond;
        
    //------------Methods
        
        public HandGestureZoom(MapViewer viewer, ViewportFunction viewportFunction) {
            this.viewer = viewer;
            this.viewportFunction = viewportFunction;
            // A fifth of the screen DPI, e.g. 19.2 at 96 DPI, shared by both finger caches.
            minimumDistance = 0.20 * viewer.getScreenDPI();
            firstCache = new MotionCache();
            firstCache.setMinimumDistance(minimumDistance);
            firstCache.setMaxAge(500);
            secondCache = new MotionCache();
            secondCache.setMinimumDistance(minimumDistance);
            secondCache.setMaxAge(500);
        }

        //----------------------
        @Override
        public String getName() {
            return "HandZoom";
        }
        
        /**
         *  Checking the state of the gesture 
         */
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public int getTouchCount() {
            return 2;
        }

        @Override
        public void abort() {
            // Clearing initialFirst lets the next two-finger contact record fresh start positions
            // in acceptsPress.
            firstTouch = null;
            secondTouch = null;
            startProjection = null;
            startDefinition = null;
            
            pickPoint = null;
            firstCache.clear();
            secondCache.clear();
            initialFirst = null;
            initialSecond = null;
        }

        /**
         * The center position of two FTouch object
         *
         * @param touches two touch
         * @return the center of two FTouch object
         */
        public OPoint2D getCenter(FTouchList touches) {
            if(touches.size() != 2) {
                return null;
            }
            FTouch t0 = touches.get(0);
            FTouch t1 = touches.get(1);
            return new OPoint2D((t0.getX()+t1.getX())/2, (t0.getY()+t1.getY())/2, false);
        }
        
        
        /**
        * <p>Decides from the finger motion whether the gesture starts.</p>
         * @param e Event
         * @return true if the gesture is accepted
         */
        @Override
        public boolean acceptsPress(FTouchEvent e) {
            if(e == null) {
                return false;
            }
            if(e.getTouches() == null) {
                return false;
            }
            if(e.getTouches().size() == 2) {
                FTouch t0 = e.getTouches().get(0);
                FTouch t1 = e.getTouches().get(1);
                firstCache.add(t0.getX(), t0.getY());
                secondCache.add(t1.getX(), t1.getY());
                // The first two-finger event only records the start positions and is refused;
                // later events are judged from motion.
                if(initialFirst == null) {
                    initialFirst = new OPoint2D((float)t0.getX(), (float)t0.getY(), false);
                    initialSecond = new OPoint2D((float)t1.getX(), (float)t1.getY(), false);
                    return false;
                }
                Point2D d0 = firstCache.getVelocity();
                Point2D d1 = secondCache.getVelocity();
                OPoint2D v0 = d0 == null ? null : new OPoint2D(d0.getX(), d0.getY(), false);
                OPoint2D v1 = d1 == null ? null : new OPoint2D(d1.getX(), d1.getY(), false);
                // The press stays refused until at least one finger's cache reports a velocity.
                if(v0 != null || v1 != null) {
                    OLine2D line = OLine2D.fromPoints(initialFirst, initialSecond);

                    // The last finger with a velocity decides
                    boolean ok = true;

                    if(d0 != null) {
                        OLine2D vector = OLine2D.fromPoints(initialFirst, initialFirst.add(v0));
                        double tangle = 180.0 / Math.PI * line.getAngle();
                        double vangle = 180.0 / Math.PI * vector.getAngle();
                        final double a = angleDifference(tangle, vangle);
                        ok = a < 75 || a > 105;
                    }
                    if(d1 != null) {
                        OLine2D vector = OLine2D.fromPoints(initialSecond, initialSecond.add(v1));
                        double tangle = 180.0 / Math.PI * line.getAngle();
                        double vangle = 180.0 / Math.PI * vector.getAngle();
                        final double a = angleDifference(tangle, vangle);
                        ok = a < 75 || a > 105;
                    }
                    if(ok) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        
        /**
         * Absolute difference between two angle headings, in degrees
         *
         * @param h1 first heading in degrees
         * @param h2 second heading in degrees
         * @return the absolute difference in degrees
         */
        private static double angleDifference (double h1, double h2) {
            // Example: h1 10, h2 350 gives 520 % 360 - 180 = -20, so 20. The result lies in
            // 0..180.
            double a = (h2 - h1 + 180.0) % 360.0 - 180.0;
            // Wrap to range
            if (a < -180.0) a += 360.0;
                return Math.abs(a);
        }

        @Override
        public void surfacePressed(FTouchEvent e) {
            firstTouch = null;  
            secondTouch = null; 
            startProjection = null;
            startDefinition = null; 
            
            if(e.getTouches().size() != 2) {
                return;
            }
            startProjection = viewer.getViewComponent().getDisplayViewProjection();
            startDefinition = viewer.getViewComponent().getDisplayViewDefinition(); 
            firstTouch = e.getTouches().get(0);
            secondTouch = e.getTouches().get(1);
            // Integer midpoint of the two fingers; its scene point is the one kept fixed while
            // zooming.
            int mx = Numbers.divInt(firstTouch.getX() + secondTouch.getX(), 2);
            int my = Numbers.divInt(firstTouch.getY() + secondTouch.getY(), 2);
            pickPoint = viewer.getViewCursor().calculateAPosition(mx, my);
            // Reference for the zoom factor; every drag divides the current finger distance by it.
            startDistance = firstTouch.getPosition().distance(secondTouch.getPosition()); 
            viewer.getViewComponent().setFastRender(true);
            Message.print("HandGestureZoom", "Started HandGestureZoom");
        }

        @Override
        public void surfaceReleased(FTouchEvent e) {
            // Restores full rendering after the fast renders used while dragging.
            viewer.getViewComponent().setFastRender(false);
            viewer.getViewComponent().render(true);
        }
        
        /**
         * Moves the camera towards the key point by the zooming factor and then pans it so that the
         * key point stays under the given screen position.
         */        
        public static ViewProjection doPanAndZoom(ViewProjection    initialProjection, // Initial camera projection 
                                                                 OPoint3D                 keyPoint, // Pick point
                                                                 OPoint2D screenPosition, final double zoomingFactor)
               { 
                   // Without a key point there is nothing to zoom toward, so the projection is
                   // returned unchanged.
                   if (keyPoint == null) return initialProjection;
                   
                   // Offsets passed to moveOriginPoint are camera axes. The x axis is the front
                   // plane normal and the direction of the zoom move; y and z carry the sideways
                   // correction.
                   ViewProjection endProjection = initialProjection; // Final camera projection 
                   // down vector
                   OPoint3D downVector = initialProjection.moveOriginPoint(0.0, -1.0, 0.0).subtract(initialProjection.getOrigin());
                   // worldUp vector
                   OPoint3D worldUpVector = initialProjection.moveOriginPoint(0.0, 0.0, 1.0).subtract(initialProjection.getOrigin());
                   // front plane
                   OPlane3D frontPlane = OPlane3D.create(keyPoint, initialProjection.moveOriginPoint(1.0, 0.0, 0.0).subtract(initialProjection.getOrigin()));

                   // Front - Back translation
                   if(zoomingFactor != 1.0) {
                       // Distance from the camera to the plane that passes through the key point
                       // and faces the camera.
                       double d = frontPlane.getDistance(initialProjection.getOrigin());
                       // Translation Coefficient
                       double k = 1 - 1.0/zoomingFactor; // when zoomingFactor>1, k>0; when zoomingFactor<1, k<0
                       // Caps the move at 80% of the distance, so factors above 5 zoom no further
                       // and the camera never reaches the plane. Example: factor 2 gives k 0.5,
                       // half way; factor 0.5 gives k -1, backing away by d.
                       if(k > 0.80) { k = 0.80; }
                       endProjection = initialProjection.newOrigin(initialProjection.moveOriginPoint(k*d, 0, 0));
                   }
                   
                   // With a screen position the camera is also shifted sideways, so the key point
                   // stays under it.
                   if (screenPosition != null) {
                       OLine3D pick = OLine3D.create(); 
                        // Convert the position x and y to line
                       endProjection.pixelToWorld(screenPosition.getX(), screenPosition.getY(), pick);

                       // Estimate an intersection point between the front plane and the pick line
                       OPoint3D frNew = frontPlane.getLineIntersection(pick);
                       // Offset within the front plane between where the pick line now meets it
                       // and the key point.
                       OPoint3D pan = frNew.subtract(keyPoint);
                        
                       // Translation that keeps the key point under the screen position
                       return endProjection.newOrigin(endProjection.moveOriginPoint(0.0,
                               pan.dotProduct(downVector),
                              -pan.dotProduct(worldUpVector))); 
                   } else {
                       return endProjection; 
                   }
               }

        /**
        * Zooms by the ratio of the current to the initial distance of the two touches.
        *
         * @param e     Event
        */
        @Override
        public  void surfaceDragged(FTouchEvent e) {
            if(startProjection == null) { 
                return;
            }
            //Multiplied by zoom factor the distance of FTouch object
            FTouch t2 = e.getTouches().get(0); 
            FTouch t3 = e.getTouches().get(1);
            double distance = t2.getPosition().distance(t3.getPosition());
            // Ratio to the press distance, e.g. 200 px at press and 300 px now give 1.5. Each drag
            // recomputes from the start projection.
            double zoomingFactor = distance / startDistance;
            
            double x1 = firstTouch.getX();
            double x2 = secondTouch.getX();
            double y1 = firstTouch.getY();
            double y2 = secondTouch.getY();
            // Center of the two fingers
            double ux = 0.5 * (t2.getX() + t3.getX());
            double uy = 0.5 * (t2.getY() + t3.getY());
            
            
            final double viewWidth = viewer.getViewComponent().getDisplayViewProjection().getWidth();

            // Free-moving perspective views move the camera; parallel ones are left unchanged.
            if(viewer.isFreeMoving()) {
                if(pickPoint == null) {
                    return;
                }
                if(viewer.isPerspectiveProjection()) {
                    ViewProjection newProjection = doPanAndZoom(startProjection, pickPoint,
                            new OPoint2D(ux, uy, false), zoomingFactor);  
                    
                        //Setting camera projection 
                    viewer.setViewPosition(null, newProjection.getOrigin(), true);
                } else if(viewer.isParallelProjection()) {
                   // Parallel projections are not changed by this gesture
                }
            } else {
                // Other views zoom through the wheel logic with the reciprocal factor, e.g. 1.5
                // becomes about 0.667, anchored at the finger midpoint.
                GestureZoomWheel.zoomAtFactor(viewer, startProjection , startDefinition , 1.0/zoomingFactor, false, (int)ux, (int) uy,
                        null, null, null);
            }
        }
}
