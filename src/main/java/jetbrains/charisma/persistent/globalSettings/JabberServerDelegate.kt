/*
 * Property delegate for the Jabber server name of JabberSettings. Reads take the raw jabberServer
 * value and substitute a default host when it is absent or blank. Writes are left to the
 * StringWrapper base, and cloneWith rebuilds the delegate with new metadata.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.helpers.StringWrapper

import kotlin.reflect.KProperty

open class JabberServerDelegate(metaData: PropertyMetaData<JabberSettings, String> = PropertyMetaData("jabberServer", null)) : StringWrapper<JabberSettings>(metaData = metaData) {
    override fun getValue(thisRef: JabberSettings, property: KProperty<*>): String {
        // Trimming is only used for the blank check. For example, "  " gets the default, while "
        // host " is returned untrimmed.
        val server = PrimitiveAssociationSemantics.get(thisRef.entity as Entity, "jabberServer", String::class.java, null) as String?
        // blank or missing server names fall back to the default host
        return if (server != null && server.trim().isNotEmpty()) server else "talk.google.com"
    }

    override fun cloneWith(meta: PropertyMetaData<JabberSettings, String>): StringWrapper<JabberSettings> {
        return JabberServerDelegate(meta)
    }
}
