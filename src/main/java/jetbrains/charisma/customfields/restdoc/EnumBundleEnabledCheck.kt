/*
 * Supplies a check that takes no input and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object EnumBundleEnabledCheck : () -> Boolean { override fun invoke() = true }
