/*
 * Returns all MailSendProtocol constants in declaration order, and values() builds a new array
 * each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.MailSendProtocol

object MailProtocolValues : () -> Array<MailSendProtocol> {
    override fun invoke(): Array<MailSendProtocol> {
        return MailSendProtocol.values()
    }

}
