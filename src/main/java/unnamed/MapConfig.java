package unnamed;

/**
 * Configuration of a MapEnvironment; it holds no settings of its own.
 */
final class MapConfig {
}
