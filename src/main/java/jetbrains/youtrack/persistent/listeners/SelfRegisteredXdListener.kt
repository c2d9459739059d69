/*
 * Base for entity listeners that subscribe themselves to change events for the entity class given
 * as their own type argument. In the onAfterInit hook it passes the injected multiplexer this
 * listener and the lazily resolved entity type. Subclasses override only the sync callbacks they
 * need.
 */
package jetbrains.youtrack.persistent.listeners

import java.lang.reflect.ParameterizedType

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.util.entityType

import org.springframework.beans.factory.annotation.Autowired

abstract class SelfRegisteredXdListener<XD : XdEntity> : XdEntityListener<XD>, ServiceLocatorListener {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    // Resolved from the entity class given as type argument by the concrete subclass
    @Suppress("UNCHECKED_CAST")
    open val entityType: XdEntityType<XD> by lazy {
        // The argument is read from the direct superclass, so TagOwnerAuditListener yields
        // XdIssueTag; subclasses must extend this class directly with a concrete class.
        val xdEntityClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<XdEntity>
        xdEntityClass.entityType as XdEntityType<XD>
    }

    override fun onAfterInit() {
        // The multiplexer must be injected before this runs.
        transientChangesMultiplexer.addListener(entityType, this)
    }

    override fun getDependeeNames(): List<String> = emptyList()
}
