/*
 * Supplies the predefined "reported by me" saved search with a pinned subscription rule. Its query
 * is the localized alias of the predefinedFieldBy filter, then a colon, then the localized value
 * for the current user.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.youtrack.core.watch.RuleType

import org.springframework.stereotype.Component

@Component("reportedByMe")
class ReportedByMeProvider : DefaultSavedQueryProvider {

    override val id = "reportedByMe"

    override val nameL10n = "youtrack.savedsearch.reported_by_me.name"

    override val subscriptionRules: List<RuleType> by lazy {
        listOf(RuleType.PINNED)
    }

    override fun getQuery(locale: Locale) =
            "${getFilterAlias(predefinedFieldBy, locale).alias}: ${getMe(locale)}"

}
