/*
 * A no-argument function object that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

object AlwaysTrueProvider : () -> Boolean {
    override fun invoke() = true
}
