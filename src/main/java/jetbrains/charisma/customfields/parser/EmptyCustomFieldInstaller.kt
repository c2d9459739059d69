/*
 * Keeps a prefix tree of the empty-value text of project custom fields, filed under the shared
 * EmptyCustomFieldTreeKey. install loads all existing project custom fields through add, and
 * listen then keeps the tree current as fields change. Each admitted field is indexed by its
 * nullValueText, and a parser match on that text becomes an EmptyCustomFieldValue for the field.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import javax.annotation.PostConstruct

@Component
class EmptyCustomFieldInstaller(@Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey) :

    XdSpaceSeparatedInstaller<XdProjectCustomField>(emptyCustomFieldTreeKey), IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /**
     * Goes through the overridden add, so fields that cannot be empty are skipped here as well.
     */
    override fun install() = install(XdProjectCustomField.all().asIterable())

    @PostConstruct
    override fun listen() {
        // Runs after injection so later changes to project custom fields update the tree.
        transientChangesMultiplexer.addListener(XdProjectCustomField, this)
    }

    override fun add(entity: XdProjectCustomField) {
        // Only fields that may be empty and are not scheduled for removal get an entry.
        if (entity.canBeEmpty && !entity.scheduledForRemoval) {
            super.add(entity)
        }
    }

    /**
     * A change to canBeEmpty alone also forces an update, since that flag decides whether add
     * admits the field at all.
     */
    override fun requiresUpdate(old: XdProjectCustomField, current: XdProjectCustomField) =
            super.requiresUpdate(old, current) || old.canBeEmpty != current.canBeEmpty

    /**
     * A field without nullValueText is indexed under an empty option instead of being skipped.
     */
    override fun getOption(entity: XdProjectCustomField) =
            entity.nullValueText ?: ""

    override fun createFieldValue(entity: XdProjectCustomField, matchingStart: Int): BaseFieldValue<XdProjectCustomField>? =
            EmptyCustomFieldValue(entity, matchingStart)
}
