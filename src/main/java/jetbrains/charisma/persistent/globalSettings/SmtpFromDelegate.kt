/*
 * Exposes one SMTP sender string as a delegated property, backed by two stored fields on the
 * entity: the address and the personal name. Reads merge the two stored values into one string
 * through SingleSmtpAddressWrapper, and writes split the incoming string back into both fields.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

/**
 * The two field names choose which entity properties hold the address and the personal name.
 * canBeEmpty decides whether an empty string clears them.
 */
class SmtpFromDelegate<T : DatabaseEntity>(val smtpFromField: String, val smtpPersonalField: String, val canBeEmpty: Boolean = false, meta: PropertyMetaData<T, String> = PropertyMetaData(null, null)) : PropertyDelegate<T, String>(meta) {
    override fun getValue(thisRef: T, property: KProperty<*>): String {
        val smtpFrom = SingleSmtpAddressWrapper()
        // Either stored value may be null, since the read passes null as its default.
        smtpFrom.update(
                PrimitiveAssociationSemantics.get(thisRef.entity, smtpFromField, String::class.java, null) as String?,
                PrimitiveAssociationSemantics.get(thisRef.entity, smtpPersonalField, String::class.java, null) as String?
        )
        return smtpFrom.getRaw()
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: String) {
        // Clearing both fields only happens when canBeEmpty is set; with canBeEmpty false, an
        // empty string still goes through parse below.
        if (value.isEmpty() && canBeEmpty) {
            PrimitiveAssociationSemantics.set(thisRef.entity, smtpFromField, null, String::class.java)
            PrimitiveAssociationSemantics.set(thisRef.entity, smtpPersonalField, null, String::class.java)
            return
        }
        val smtpFrom = SingleSmtpAddressWrapper()
        // Both fields are overwritten from the parsed result, so a value with no personal part
        // stores whatever getPersonal returns for it.
        smtpFrom.parse(value)
        PrimitiveAssociationSemantics.set(thisRef.entity, smtpFromField, smtpFrom.getAddress(), String::class.java)
        PrimitiveAssociationSemantics.set(thisRef.entity, smtpPersonalField, smtpFrom.getPersonal(), String::class.java)
    }

    /**
     * The copy keeps both field names and canBeEmpty and replaces only the metadata.
     */
    override fun cloneWith(meta: PropertyMetaData<T, String>): PropertyDelegate<T, String> =
            SmtpFromDelegate(smtpFromField, smtpPersonalField, canBeEmpty, meta)
}
