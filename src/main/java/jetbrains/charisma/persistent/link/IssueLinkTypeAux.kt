/*
 * Seeds the default issue link types once the application reaches the prefix-trees-initialized
 * state, and keeps references to the Duplicate and Subtask types. On each state change, changed()
 * runs the seeding inside a transaction. Relates and Depend are created only when no link type
 * exists at all. Duplicate and Subtask are looked up by name, or created if absent, on every run,
 * and stored in the two fields.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.SingleElementApplicationStateListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component("issueLinkTypeAux")
@LocalScoped
class IssueLinkTypeAux : SingleElementApplicationStateListener(ApplicationState.PREFIX_TREES_INITIALIZED) {
    /**
     * Null until changed() has run, then replaced on every later run with the looked-up or newly
     * created Duplicate type.
     */
    var duplicate: XdIssueLinkPrototype? = null
        private set
    var subtask: XdIssueLinkPrototype? = null
        private set
    override fun changed() {
        transactional {
            createIssueLinkTypeIfNotExists()
        }
    }

    /**
     * Returns every link prototype except the one currently held in duplicate.
     */
    fun getLinkPrototypesExceptDuplicate(): XdQuery<XdIssueLinkPrototype> {
        return XdIssueLinkPrototype.all().exclude(duplicate)
    }

    private fun createIssueLinkTypeIfNotExists() {
        // Relates and Depend are seeded only into an empty store, while the two calls below run
        // every time.
        if (XdIssueLinkPrototype.all().isEmpty) {
            getIssueLinkPrototype("Relates", "relates to", "", false, false)
            getIssueLinkPrototype("Depend", "is required for", "depends on", true, false)
        }
        duplicate = getIssueLinkPrototype(DUPLICATE, "is duplicated by", "duplicates", true, true)
        subtask = getIssueLinkPrototype(SUBTASK, "parent for", "subtask of", true, true)
    }

    companion object {
        const val SUBTASK = "Subtask"
        const val DUPLICATE = "Duplicate"

        // Appends a counter to the name until no link type uses it in either direction
        private fun getUniqueLinkName(initialName: String): String {
            var counter = 0
            var currentName = initialName
            // A candidate is taken if any type uses it as either its outward or its inward name;
            // if "parent for" is taken, it tries "parent for0", then "parent for1", and so on.
            while (XdIssueLinkPrototype.query(XdIssueLinkPrototype::sourceToTarget eq currentName or (XdIssueLinkPrototype::targetToSource eq currentName)).isNotEmpty) {
                currentName = initialName + counter++
            }
            return currentName
        }

        fun getIssueLinkPrototype(name: String, outwardName: String, inwardName: String, directed: Boolean, aggregation: Boolean): XdIssueLinkPrototype {
            // An existing type with this name is returned unchanged, and the other arguments are
            // ignored.
            var result: XdIssueLinkPrototype? = XdIssueLinkPrototype.find(name)
            if (result == null) {
                // Both names are made unique before the new entity exists, so it cannot collide
                // with itself.
                val outwardNameFinal = getUniqueLinkName(outwardName)
                val inwardNameFinal = getUniqueLinkName(inwardName)
                result = XdIssueLinkPrototype.new {
                    this.name = name
                    sourceToTarget = outwardNameFinal
                    targetToSource = inwardNameFinal
                    this.directed = directed
                    this.aggregation = aggregation
                }
            }
            return result
        }
    }
}
