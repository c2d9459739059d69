/*
 * Recomputes resolved dates after a state's resolved flag changes. A silent job run as the
 * custom-fields user finds the distinct prototypes of all project fields that use the state's
 * bundle. For each prototype it walks, batch by batch, the issues whose field holds this state and
 * updates each issue's resolved date, flushing after every batch.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.issue.updateResolvedDateAndUntag
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class StateResolvedChangeListener : SelfRegisteredXdListener<XdState>() {
    override fun updatedSync(old: XdState, current: XdState) {
        // Other edits to a state, such as renaming it, skip the recalculation.
        if (old.hasChanges(XdState::isResolved)) {
            userActionJobContainer.submitOrReplaceTransactionalSafeSilentJob(XdCustomFieldsUser.get(), "Recalculate resolved date", current) {
                // Several projects can share one prototype, so mapDistinct stops the same issues
                // from being walked twice.
                val fieldsToProcess = XdBundleProjectCustomField.query(XdBundleProjectCustomField::bundle eq current.bundle).mapDistinct(XdBundleProjectCustomField::prototype).toList()
                fieldsToProcess.forEach { field ->
                    // Walk the issues holding this state in pages of `max`, flushing after each page
                    var goOn = true
                    // page is an offset in issues, not a page number, because it grows by one per
                    // issue processed. With 250 matches the offsets are 0, 100, 200 and 250.
                    var page = 0
                    val max = 100
                    while (goOn) {
                        // The loop goes on only if the batch held at least one issue, so an empty
                        // batch ends it.
                        goOn = false
                        val issuesToProcess = singleStateFieldType.filterByValue(XdIssue.all(), field, current).drop(page).take(max).toList()
                        issuesToProcess.forEach { issue ->
                            page += 1
                            goOn = true
                            updateResolvedDateAndUntag(issue)
                        }
                        // Runs even after an empty batch, so every batch is saved before the next
                        // query.
                        flush()
                    }
                }
            }
        }
    }
}
