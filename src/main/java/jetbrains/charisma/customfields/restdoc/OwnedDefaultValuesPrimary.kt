/*
 * Always returns true, which marks owned default values as primary.
 */
package jetbrains.charisma.customfields.restdoc

internal object OwnedDefaultValuesPrimary : () -> Boolean {
    override fun invoke() = true
}
