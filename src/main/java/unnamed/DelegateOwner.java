package unnamed;

/**
 * Owner of an accessibility delegate.
 */
interface DelegateOwner {
}
