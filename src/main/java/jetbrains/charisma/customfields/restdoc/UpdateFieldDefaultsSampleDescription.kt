/*
 * Returns the fixed explanation text shown with the update sample.
 */
package jetbrains.charisma.customfields.restdoc

object UpdateFieldDefaultsSampleDescription : () -> String {
    override fun invoke() = "Let's make the field private by default. Let's also set that it cannot be empty."
}
