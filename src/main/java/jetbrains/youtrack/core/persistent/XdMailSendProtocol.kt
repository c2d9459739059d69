package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.xdRequiredStringProp

/**
 * How mail is sent: plain SMTP, SMTP over SSL, or SMTP upgraded with STARTTLS.
 */
class XdMailSendProtocol(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdMailSendProtocol>("MailSendProtocol", LegacyStoreContainer) {
        val SMTP by enumField { id = "smtp"; javamailId = "smtp" }
        val SMTPS by enumField { id = "smtps"; javamailId = "smtps" }
        val SMTP_TLS by enumField { id = "smtp_tls"; javamailId = "smtp" }

        /** The protocol with the id or name, in any case; null if there is none. */
        fun fromString(value: String): XdMailSendProtocol? =
                allValues().firstOrNull { it.id.equals(value, ignoreCase = true) || it.name.equals(value, ignoreCase = true) }
    }

    var id by xdRequiredStringProp()

    /** The protocol name the mail library knows it by. */
    var javamailId by xdRequiredStringProp()
}
