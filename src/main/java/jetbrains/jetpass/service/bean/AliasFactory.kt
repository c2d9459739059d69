package jetbrains.jetpass.service.bean

import kotlin.jvm.JvmStatic

/**
 * Returns the given value unchanged.
 */
public object AliasFactory {
    /**
     * Returns the same reference it was given, so no copy is made.
     */
    @JvmStatic
    public fun <T> aliasFor(me: T): T {
        return me
    }
}
