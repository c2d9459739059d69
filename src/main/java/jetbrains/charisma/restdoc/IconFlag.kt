/*
 * A no-argument function object that always returns true when invoked.
 */
package jetbrains.charisma.restdoc

object IconFlag : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
