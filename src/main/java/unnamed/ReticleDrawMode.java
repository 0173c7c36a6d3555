/*
 * Declares three named constants for reticle drawing, carrying no fields or behavior.
 */
package unnamed;

public enum ReticleDrawMode {
    DRAW_RETICLE_NEVER,
    DRAW_RETICLE_OVER,
    DRAW_RETICLE_UNDER;
}
