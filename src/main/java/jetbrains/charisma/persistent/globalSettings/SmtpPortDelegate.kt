/*
 * Reads the SMTP port of EmailSettings from the stored "smtpPort" field. It never returns an
 * unusable port number to callers.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.IntWrapper
import kotlin.reflect.KProperty

/**
 * Only reading is overridden, so writes use the IntWrapper behaviour with the same metadata.
 */
open class SmtpPortDelegate(metaData: PropertyMetaData<EmailSettings, Int> = PropertyMetaData("smtpPort", null)) :
        IntWrapper<EmailSettings>(metaData) {

    override fun getValue(thisRef: EmailSettings, property: KProperty<*>): Int {
        // The read defaults to 0, so a missing field also reaches the fallback below: 0 gives 25,
        // while 587 is returned unchanged.
        val value = PrimitiveAssociationSemantics.get(thisRef.entity, "smtpPort", Int::class.java, 0) as Int?
        // unset or non-positive port falls back to the standard SMTP port
        return if (value == null || value <= 0) 25 else value
    }

    override fun cloneWith(meta: PropertyMetaData<EmailSettings, Int>): IntWrapper<EmailSettings> = SmtpPortDelegate(meta)
}
