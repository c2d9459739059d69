/*
 * Parameterless check object that returns true on every invocation, with no conditions.
 */
package jetbrains.charisma.restdoc

object IssueDraftOwnerCheck : () -> Boolean {
    override fun invoke(): Boolean = true
}
