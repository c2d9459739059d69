/*
 * Constant predicate object; every invoke call returns true without inspecting anything.
 */
package jetbrains.charisma.restdoc

internal object UpdatedAlwaysTrueFirst : () -> Boolean {

    override fun invoke() = true
}
