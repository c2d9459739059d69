/*
 * A no-argument predicate object whose invoke returns true on every call.
 */
package jetbrains.charisma.restdoc

internal object CreatedAlwaysTrueFirst : () -> Boolean {

    override fun invoke() = true
}
