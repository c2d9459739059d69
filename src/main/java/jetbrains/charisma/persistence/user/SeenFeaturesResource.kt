/*
 * Exposes a seenFeatures REST resource whose get always returns a new SeenFeatures object, while
 * updates are refused for guests.
 */
package jetbrains.charisma.persistence.user

import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import org.springframework.stereotype.Component

@Path("seenFeatures")
@Component
class SeenFeaturesResource : EntityGetter<SeenFeatures>, EntityUpdater<SeenFeatures> {
    override val baseType = SeenFeatures::class

    override fun doGet(): SeenFeatures? = SeenFeatures()

    override fun assertUpdateAccess() {
        // The != false check rejects both a guest and the case where no user is logged in, because
        // the null-safe call yields null then.
        if (xdLoggedInUserOrNull?.isGuest != false) {
            throw ForbiddenException("Can't save seen features for guest")
        }
    }
}
