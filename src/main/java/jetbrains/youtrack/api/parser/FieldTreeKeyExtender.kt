package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.parser.api.PrefixIterableKey

/**
 * Adds prefix trees that the values of a field are looked up in within a command.
 */
interface FieldTreeKeyExtender {
    /**
     * The trees to add for [field]; null when there are none.
     */
    fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>?
}
