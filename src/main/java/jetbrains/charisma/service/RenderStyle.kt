/*
 * Turns a user into display text in one of several formats. The default render returns the login,
 * and each constant overrides it; two of them show a localized "me" label when the user is the one
 * logged in.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull

enum class RenderStyle {
    VISIBLE_NAME_LOGIN_EMAIL {
        override fun render(user: XdUser): String {
            return user.visibleNameWithEmail
        }
    },
    ME_VISIBLE_NAME_LOGIN {
        override fun render(user: XdUser): String {
            return if (xdLoggedInUserOrNull == user) me(user) else user.visibleNameWithLogin
        }
    },
    ME_VISIBLE_NAME {
        override fun render(user: XdUser): String {
            return if (xdLoggedInUserOrNull == user) me(user) else user.visibleName
        }
    };

    open fun render(user: XdUser): String {
        return user.login
    }

    fun me(user: XdUser): String {
        // The user's visible name fills the {0} placeholder of this localized message.
        return localizer.localizedMsg("UserFilterService.me_{0}", user.visibleName)
    }
}
