/*
 * Always returns true, which marks the owned defaults as primary.
 */
package jetbrains.charisma.customfields.restdoc

internal object OwnedDefaultsPrimary : () -> Boolean {
    override fun invoke() = true
}
