/*
 * Stateless predicate: invoke takes no arguments and always returns true.
 */
package jetbrains.charisma.restdoc

internal object SubtasksAlwaysTrue : () -> Boolean {

    override fun invoke() = true
}
