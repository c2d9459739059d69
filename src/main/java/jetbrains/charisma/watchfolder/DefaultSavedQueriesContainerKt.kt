/*
 * Extension that gives a user a watch rule on this saved query, with the listed rule types
 * switched on.
 */
@file:JvmName("DefaultSavedQueriesContainerKt")

package jetbrains.charisma.watchfolder

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdWatchRule

fun XdSavedQuery.setRules(user: XdUser, rules: List<RuleType>) =
    XdWatchRule.findOrNew(user, this).apply {
        // Each listed rule is only set to true; rule types not in the list keep their current
        // values.
        rules.forEach { rule -> set(rule, true) }
    }
