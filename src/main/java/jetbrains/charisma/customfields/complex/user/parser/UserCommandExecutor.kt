/*
 * Collects users named in a parsed command and, when the command's field is the star field, stars
 * or unstars an issue for them. The secondary constructor seeds the list with one user, and
 * `addUser` appends more without removing duplicates. `getMatchedUsers` turns the distinct users
 * into one line of text, which serves as both the HTML presentation and the debug description.
 * `execute` branches on the command type: `unstar` or `remove` clears stars, and any other type,
 * including null, adds watches. For any other field, the presentation is null and `execute` does
 * nothing.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.keyword.predefinedFieldStar
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.tag.watch
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.query.asSequence
import webr.framework.function.HtmlStringUtil

/**
 * The primary constructor is private, so callers must use the constructor that takes a user, and
 * every instance starts with at least one user.
 */
class UserCommandExecutor private constructor(override val field: IField, val commandType: PredefinedCommandType?) : ICommandExecutor {
    val users: MutableList<XdUser> = mutableListOf()

    constructor(field: IField, commandType: PredefinedCommandType?, user: XdUser) : this(field, commandType) {
        addUser(user)
    }

    fun getMatchedUsers(): String {
        val result = StringBuilder()
        var needAppend = false
        // Deduplicating here means a user added twice is listed once. For example, users [A, B, A]
        // with B logged in give "A <me word> ", with a single space between entries and no
        // trailing space.
        for (u in users.distinct()) {
            if (needAppend) {
                result.append(" ")
            } else {
                needAppend = true
            }
            if (u == xdLoggedInUser) {
                result.append(singleUserFieldType.getMeInLocale())
            } else {
                result.append(u.fullName)
            }
        }
        return result.toString()
    }

    override fun isTailCommand() = false

    fun addUser(user: XdUser) {
        users.add(user)
    }

    /**
     * The names are HTML-escaped before being wrapped in a bold span, so a full name containing
     * markup shows up as text.
     */
    override fun getPresentation(): String? = if (field == predefinedFieldStar) {
        val userNames = getMatchedUsers()
        if (commandType == PredefinedCommandType.unstar || commandType == PredefinedCommandType.remove) {
            Localization.unstarIssueForUsers.invoke("<span class=\"bold\">${HtmlStringUtil.html(userNames)}</span>") as String
        } else {
            Localization.starIssueForUsers.invoke("<span class=\"bold\">${HtmlStringUtil.html(userNames)}</span>") as String
        }
    } else {
        null
    }

    override fun getDebugDescription() = getMatchedUsers()

    override fun execute(issue: XdIssue) {
        if (field == predefinedFieldStar) {
            executeStarring(issue)
        }
    }

    private fun executeStarring(issue: XdIssue) {
        if (commandType == PredefinedCommandType.unstar || commandType == PredefinedCommandType.remove) {
            executeStarChange(issue, false)
        } else {
            executeStarChange(issue, true)
        }
    }

    private fun executeStarChange(issue: XdIssue, add: Boolean) {
        if (add) {
            // On the add path, each distinct user is attached to the issue through `watch`.
            users.distinct().forEach { issue.watch(it) }
        } else {
            for (user: XdUser in users.distinct()) {
                // A user who has no star tag has nothing to remove and is skipped.
                val star = starService.findStar(user) ?: continue
                // The star tag is removed from every issue that `getDuplicatesWithTag` returns for
                // this issue and tag, not only from the issue passed in.
                issueDuplicateService
                        .getDuplicatesWithTag(issue, star)
                        .asSequence()
                        .forEach {
                            star.untagIssue(it)
                        }
            }
        }
    }
}
