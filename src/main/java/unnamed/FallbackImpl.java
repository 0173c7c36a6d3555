/*
 * Adds nothing to CompatBase and inherits all its behaviour unchanged.
 */
package unnamed;

final class FallbackImpl extends CompatBase
{

}
