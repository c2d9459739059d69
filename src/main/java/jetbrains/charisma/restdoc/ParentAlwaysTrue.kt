/*
 * Predicate object with no inputs; invoke yields true every time.
 */
package jetbrains.charisma.restdoc

internal object ParentAlwaysTrue : () -> Boolean {

    override fun invoke() = true
}
