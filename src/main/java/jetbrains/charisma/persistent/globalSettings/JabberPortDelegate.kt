/*
 * Property delegate for the Jabber port of JabberSettings. Reads return the stored jabberPort
 * value, or a fixed default when it is not positive. Writes are range-checked before they are
 * handed to the IntWrapper base. cloneWith rebuilds the same delegate around new metadata, so a
 * copy keeps both the fallback and the validation.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.IntWrapper
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

import kotlin.reflect.KProperty

open class JabberPortDelegate(metaData: PropertyMetaData<JabberSettings, Int> = PropertyMetaData("jabberPort", null)) : IntWrapper<JabberSettings>(metaData = metaData) {
    override fun getValue(thisRef: JabberSettings, property: KProperty<*>): Int {
        // The read supplies 0 as its default, which the check below also maps to 5222.
        val port = PrimitiveAssociationSemantics.get(thisRef.entity as Entity, "jabberPort", Int::class.java, 0) as Int?
        // unset or non-positive ports fall back to the standard XMPP client port
        return if (port != null && port > 0) port else 5222
    }

    override fun setValue(thisRef: JabberSettings, property: KProperty<*>, value: Int) {
        // Only 1 through 65535 are accepted. For example, 0 or 70000 throws a localized
        // bad-request error, and nothing is stored.
        if (value <= 0 || value > 0xFFFF) {
            throw LocalizedBadRequestException("JabberSettingsResource.invalid_port_value")
        }
        super.setValue(thisRef, property, value)
    }

    override fun cloneWith(meta: PropertyMetaData<JabberSettings, Int>): IntWrapper<JabberSettings> {
        return JabberPortDelegate(meta)
    }
}
