package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import kotlin.reflect.KProperty

class MailProtocolDelegate(meta: LinkMetaData<EmailSettings, MailSendProtocol> = LinkMetaData()) : LinkDelegate<EmailSettings, MailSendProtocol>(meta) {
    override fun getValue(thisRef: EmailSettings, property: KProperty<*>): MailSendProtocol? {
        val protocol = AssociationSemantics.getToOne(thisRef.entity, name(property))
        // An unset link reads back as SMTP, so this getter never actually returns null even though
        // its type allows it.
        return protocol?.let { MailSendProtocol.fromEntity(it) } ?: MailSendProtocol.SMTP
    }

    override fun setValue(thisRef: EmailSettings, property: KProperty<*>, value: MailSendProtocol?) {
        // Writing null clears the link, and the next read then falls back to SMTP.
        DirectedAssociationSemantics.setToOne(thisRef.entity, name(property), value?.enumConst)
    }

    override fun cloneWith(meta: LinkMetaData<EmailSettings, MailSendProtocol>): LinkDelegate<EmailSettings, MailSendProtocol> {
        return MailProtocolDelegate(meta)
    }
}
