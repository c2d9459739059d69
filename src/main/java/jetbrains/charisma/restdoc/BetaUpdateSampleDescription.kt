/*
 * Returns the fixed prose that introduces the update example exchange.
 */
package jetbrains.charisma.restdoc

object BetaUpdateSampleDescription : () -> String {
    override fun invoke() = "Let's disable Jabber notifications and notifications from a mailbox integrations for the user."
}
