/*
 * Builds the logo sub-resource of the appearance settings, choosing its capabilities by whether a
 * logo link currently exists. Both variants inherit the upload endpoint from LogoUploader and read
 * the logo through the given property. Only when a logo is linked does the resource also support
 * removal, which requires admin update permission.
 */
package jetbrains.charisma.persistent.globalSettings

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.security.Permission
import kotlin.reflect.KProperty1

object LogoResourceFactory : ReadOnlyResourceFactory<AppearanceSettings, Logo> {
    override fun getSubResourceForEntity(parent: AppearanceSettings, property: KProperty1<AppearanceSettings, Logo>, filter: ((AppearanceSettings, Any?) -> Boolean)?): Any? {
        // The link is checked when this object is created; without a logo the returned resource
        // offers get and upload but no remove.
        return if (parent.entity.getLink(AppearanceSettings::logo.name) == null) {
            object : LogoUploader(), EntityGetter<Logo> {
                override fun doGet(): Logo? {
                    return property.get(parent)
                }
            }
        } else {
            object : LogoUploader(), EntityGetter<Logo>, EntityRemover<Logo> {
                override fun doGet(): Logo? {
                    return property.get(parent)
                }

                /**
                 * Setting null is the delete path: any non-null value is rejected, and the entity
                 * reached through the logo link is removed.
                 */
                override fun doSet(value: Logo?): Logo? {
                    if (value != null) {
                        throw UnsupportedOperationException()
                    }
                    EntityOperations.remove(AssociationSemantics.getToOne(parent.entity, "logo"))
                    return null
                }

                override fun assertDeleteAccess() {
                    assertAccess(xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))
                }
            }
        }
    }
}
