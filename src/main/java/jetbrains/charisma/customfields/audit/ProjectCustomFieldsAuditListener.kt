/*
 * Writes a security-log entry when a project custom field is attached to a project, changed or
 * detached. Each callback builds its message from the field's prototype, its project and whether
 * it is private. Updates are logged only for changes to the null-value text or the read
 * permission. Removal has a generic message for when the prototype is already gone.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class ProjectCustomFieldsAuditListener : SelfRegisteredXdListener<XdProjectCustomField>() {

  override fun addedSync(added: XdProjectCustomField) {
    securityLogger.info {"${added.title} ${added.prototype.nameWithId} added to project ${added.project.name}" +
      " with null value text: ${added.nullValueText}"
    }
  }

  override fun updatedSync(old: XdProjectCustomField, current: XdProjectCustomField) {
    // Nothing is logged when the null-value text stayed the same, even if other properties
    // changed.
    if (old.hasChanges(XdProjectCustomField::nullValueText)) {
      securityLogger.info { "changed null value text for field ${old.prototype.nameWithId} in project ${old.project.name}" +
        ". From: ${old.nullValueText} to: ${current.nullValueText}"
      }
    }
    if(old.hasChanges(XdProjectCustomField::readPermissionName)) {
      // The new read permission itself is not logged, only whether the field is now public or
      // private.
      securityLogger.info { "field ${old.prototype.nameWithId} set to be ${current.title}" }
    }
  }

  override fun removedSync(removed: XdProjectCustomField) {

    // The prototype link is read with getSafe, so a field whose prototype is already unlinked
    // counts as removed.
    val isPrototypeRemoved = removed.getSafe(XdProjectCustomField::prototype) == null || removed.prototype.isRemoved

    if (isPrototypeRemoved) {
      // The project and field name are skipped here, since they would be read through the vanished
      // prototype.
      securityLogger.info("prototype is deleting... Cleaning all project instances...")
    } else {
      securityLogger.info { "${removed.title} ${removed.prototype.nameWithId} removed from project ${removed.project.name}" }
    }
  }

  private val XdProjectCustomField.title
    get() = if(!isPrivate) "public field" else "private field"


  companion object : KSecurityLogging()
}
