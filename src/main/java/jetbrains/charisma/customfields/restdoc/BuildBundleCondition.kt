/*
 * Supplies a no-argument condition object whose check always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object BuildBundleCondition : () -> Boolean {
    override fun invoke() = true
}
