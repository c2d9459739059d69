package jetbrains.youtrack.persistent.reaction

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

/**
 * A reaction of a user to an issue or a comment: the name of the reaction, such as "thumbs-up".
 */
class XdReaction(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReaction>("Reaction", LegacyStoreContainer)

    var reaction by xdStringProp()

    var author: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
}
