package unnamed;

/**
 * Base of the version-specific compatibility implementations.
 */
class CompatBase {
}
