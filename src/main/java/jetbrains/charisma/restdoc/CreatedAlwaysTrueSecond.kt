/*
 * Holds no state; each call to invoke simply answers true, unconditionally.
 */
package jetbrains.charisma.restdoc

internal object CreatedAlwaysTrueSecond : () -> Boolean {

    override fun invoke() = true
}
