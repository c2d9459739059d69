/*
 * Spring component that fills and maintains the organization entries of the search prefix tree.
 * install loads every existing organization. listen subscribes this installer to organization
 * change events, so later edits reach the tree. Each organization is keyed by its name and turned
 * into an OrganizationFieldValue.
 */
package jetbrains.charisma.persistent.organization

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.XdOrganization

import kotlinx.dnq.listener.addListener

import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class OrganizationInstaller @Autowired
constructor(
        @Autowired
        organizationTreeKey: OrganizationTreeKey
) : XdOptionKeyInstaller<XdOrganization>(organizationTreeKey), IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdOrganization.all().asIterable())
    }

    // Runs after field injection, so transientChangesMultiplexer is set by then. Reading it
    // earlier would throw UninitializedPropertyAccessException.
    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdOrganization, this)
    }

    override fun getOption(entity: XdOrganization): String {
        return entity.name
    }

    override fun createFieldValue(entity: XdOrganization, matchingStart: Int): BaseFieldValue<XdOrganization> {
        return OrganizationFieldValue.createForName(entity, matchingStart)
    }
}
