/*
 * A Spring service registered as "propertiesProfile" that gives a user's stored profile entity as
 * a PropertiesUserProfile view, wrapped through XodusDatabase.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.profile
import org.springframework.stereotype.Service

@Service
class PropertiesUserProfilePlugin : UserProfilePlugin<PropertiesUserProfile> {

    override val name: String = "propertiesProfile"

    override fun get(resource: User): PropertiesUserProfile? {
        // Guests get no properties profile, so callers must handle null.
        if (resource.guest) {
            return null
        }

        val xdProfile = resource.xdEntity.profile
        return XodusDatabase.wrap(PropertiesUserProfile::class.java, xdProfile.entity) as PropertiesUserProfile
    }

}
