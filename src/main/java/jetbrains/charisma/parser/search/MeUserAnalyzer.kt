/*
 * Contract that derives MeUserData from a parsed query and one issue.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface MeUserAnalyzer {
    fun getMeData(parseResult: IParseResult, issue: XdIssue): MeUserData
}
