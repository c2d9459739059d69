package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

/**
 * A short name a project had before it was renamed; ids with it still find the project.
 */
class XdProjectHistoricalName(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectHistoricalName>("ProjectHistoricalName", LegacyStoreContainer)

    var name by xdRequiredStringProp(unique = true)
    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
}

/** The former short names of the project. */
val XdProject.historicalNames: XdQuery<XdProjectHistoricalName>
    get() = XdProjectHistoricalName.query(XdProjectHistoricalName::project eq this)

@JvmName("historicalNamesOf")
fun getHistoricalNames(project: XdProject): XdQuery<XdProjectHistoricalName> = project.historicalNames
