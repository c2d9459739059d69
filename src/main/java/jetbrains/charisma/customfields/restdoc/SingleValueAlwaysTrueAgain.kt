/*
 * Second zero-argument predicate, separate from SingleValueAlwaysTrue, that likewise always
 * returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object SingleValueAlwaysTrueAgain : () -> Boolean {
    override fun invoke() = true
}
