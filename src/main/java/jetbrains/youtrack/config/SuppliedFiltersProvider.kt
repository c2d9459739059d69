package jetbrains.youtrack.config

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

/**
 * Interface for providing supplied filters
 */

interface SuppliedFiltersProvider {
    /**
     * @return list of provided supplied filters
     */
    fun getSuppliedFilters(userProfile: XdIssueFolder?): List<IField>
}
