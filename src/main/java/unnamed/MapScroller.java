/*
 * Drives the map's motion through one FlingAnimation and an Animator that share the map view. A
 * zoom gesture first switches the fling off, so the two do not move the map at once, and then
 * hands a new ZoomAnimation to the map view's pending operations. FlingAnimation works through its
 * start, step and finish overrides and keeps an active flag that step reads and the setters write.
 * Before start is called, either setTarget picks a point to fly to or start with velocities picks
 * a fling. finish clears the state and runs the callback.
 */
package unnamed;

import android.graphics.Point;

import com.solviren.android.maps.MapView;

/**
 * Runs the map's motion: flings, flights to a point and animated zooms.
 */
public final class MapScroller {
    public final MapView mapView;
    public final FlingAnimation flingAnimation;
    public final Animator animator = new Animator();

    public MapScroller(MapView mapView) {
        this.mapView = mapView;
        this.flingAnimation = new FlingAnimation(mapView);
    }

    /**
     * Animates the scale from the given one to the scale of endZoom seen from startZoom, about
     * focus; the animation commits endZoom when it finishes.
     */
    public final void handleGesture(int startZoom, int endZoom, float scale, Point focus, boolean fromPinch) {
        // The fling is only marked inactive here, so its next step returns false and it stops
        // moving the center.
        flingAnimation.setActive(false);
        animator.start(new ZoomAnimation(mapView, startZoom, endZoom, scale, focus));
    }

    public final class Animator {
        public final void start(MapAnimation animation) {
            mapView.addPendingOperation(animation);
        }
    }

    /**
     * Moves the center either by a decaying fling velocity or, with a target, to that point.
     */
    public static final class FlingAnimation extends MapAnimation {
        private static final float FRICTION = 0.004f;
        private boolean active;
        private GeoPoint target;
        private GeoPoint origin;
        private Runnable callback;
        private float velocityX;
        private float velocityY;
        private long startTime;
        private long lastTime;

        FlingAnimation(MapView mapView) {
            super(mapView);
        }

        public final void setActive(boolean active) {
            this.active = active;
        }

        public final void setTarget(GeoPoint target) {
            this.target = target;
            this.active = true;
        }

        public final void setCallback(Runnable callback) {
            this.callback = callback;
        }

        public final void start(Point point, float velocityX, float velocityY) {
            this.target = null;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.active = true;
        }

        /**
         * A duration of 0 becomes 500 ms. The origin is captured at this moment because target
         * mode interpolates from it.
         */
        @Override
        public final void start() {
            if (duration == 0) {
                duration = 500;
            }
            origin = mapView.getCenter();
            startTime = lastTime = System.currentTimeMillis();
            EventTracker.sendEvent(21);
        }

        @Override
        public final boolean step() {
            // Returns false only when the animation was already inactive on entry. A step that
            // ends the motion still returns true.
            if (!active) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (target != null) {
                // t is the share of the duration that has passed, capped at 1. For example, 250 ms
                // into a 500 ms flight gives t = 0.5, which puts the center halfway from origin to
                // target.
                float t = Math.min(1f, (now - startTime) / (float) duration);
                mapView.center = new GeoPoint(
                        origin.latitudeE6 + (int) ((target.latitudeE6 - (long) origin.latitudeE6) * t),
                        origin.longitudeE6 + (int) ((target.longitudeE6 - (long) origin.longitudeE6) * t));
                active = t < 1f;
            } else {
                // dt is in seconds, so the velocities are in pixels per second. The center moves
                // against the velocity, which makes the content follow the finger.
                float dt = (now - lastTime) / 1000f;
                Point c = mapView.getCenterPoint();
                mapView.center = mapView.getProjection().toGeoPoint(
                        c.x - (int) (velocityX * dt), c.y - (int) (velocityY * dt));
                // The decay depends on the milliseconds elapsed. For example, 100 ms gives
                // exp(-0.4) ≈ 0.67 of the previous speed.
                float decay = (float) Math.exp(-FRICTION * (now - lastTime));
                velocityX *= decay;
                velocityY *= decay;
                // The fling ends once the sum of the absolute speeds drops to 20 or below.
                active = Math.abs(velocityX) + Math.abs(velocityY) > 20f;
            }
            // lastTime is updated on both paths, but only fling mode reads it.
            lastTime = now;
            return true;
        }

        @Override
        public final void finish() {
            active = false;
            target = null;
            EventTracker.sendEvent(23);
            if (callback != null) {
                callback.run();
            }
        }
    }
}
