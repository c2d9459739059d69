/*
 * Returns fixed protocol text whose listed values are typed by hand rather than taken from
 * MailSendProtocol.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object MailProtocolDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Mail protocol. Supported values are SMTP, SMTPS and SMTP_TLS"
    }
}
