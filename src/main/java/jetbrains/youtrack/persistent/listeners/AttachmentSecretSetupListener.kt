/*
 * Gives each newly added attachment a generated secret before constraints are checked, and keeps
 * any secret that was already set.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler
import kotlinx.dnq.util.getSafe
import org.springframework.stereotype.Component

@Component
class AttachmentSecretSetupListener : SelfRegisteredXdListener<XdBaseAttachment>() {
    override fun addedSyncBeforeConstraints(added: XdBaseAttachment) {
        // getSafe reads the property so that an unset secret shows as null.
        if (added.getSafe(XdBaseAttachment::secret) == null) {
            added.secret = SecretGenerationRegistrationHandler.newSecret()
        }
    }
}
