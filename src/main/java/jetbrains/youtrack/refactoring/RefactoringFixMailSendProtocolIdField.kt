/*
 * Writes the "id" property of the SMTP, SMTPS and SMTP_TLS mail protocols when any protocol entity
 * lacks it, then marks the refactoring applied either way.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.XdMailSendProtocol
import kotlinx.dnq.query.asSequence

open class RefactoringFixMailSendProtocolIdField : XdRefactoring() {

    override fun apply() {
        if (XdMailSendProtocol.all().asSequence().any { it.entity.getProperty("id") == null }) {
            XdMailSendProtocol.SMTP.entity.setProperty("id", "smtp")
            XdMailSendProtocol.SMTPS.entity.setProperty("id", "smtps")
            XdMailSendProtocol.SMTP_TLS.entity.setProperty("id", "smtp_tls")
        }
        markApplied()
    }
}
