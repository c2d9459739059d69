/*
 * Spring configuration that registers four named IKeyStroke beans for the issue view. Each is
 * built by newKeyStroke from an identifier string, a second string and a block of bind calls that
 * set its key combination. The explicit bean names are the lookup names, so renaming a method does
 * not rename its bean.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class ExtendedIssueViewShortcuts {

    /**
     * The bean name differs from the method name openQuickSearchDialog below; the bean name is
     * what gets looked up.
     */
    @Bean(name = ["newLinkedIssueShortcut"])
    open fun newLinkedIssueShortcut(): IKeyStroke = newKeyStroke(
        "NewLinkedIssue",
        "shortcuts.issue-view.newLinkedIssue"
    ) {
        bind { CTRL + SHIFT + ("2") }
    }

    @Bean(name = ["openQuickSearchDialogShortcut"])
    open fun openQuickSearchDialog(): IKeyStroke = newKeyStroke(
        "OpenQuickSearchDialog",
        "shortcuts.issue-view.openQuickSearchDialog"
    ) {
        // Two bindings: the MACINTOSH-qualified bind sets CMD+K for Mac users, and the plain bind
        // below sets CTRL+K.
        bind(UserOS.MACINTOSH) { CMD + ("K") }
        bind { CTRL + ("K") }
    }


    @Bean(name = ["toggleDistractionFreeModeShortcut"])
    open fun toggleDistractionFreeModeShortcut(): IKeyStroke = newKeyStroke(
        "Fullscreen",
        "jetbrains.youtrack.agile.sprint.js.Fullscreen"
    ) {
        bind { CTRL + ALT + ("D") }
    }

    @Bean(name = ["openLinkIssuesDialogShortcut"])
    open fun openLinkIssuesDialogShortcut(): IKeyStroke = newKeyStroke(
        "OpenLinkIssuesDialog",
        "shortcuts.issue-view.openLinkIssuesDialog"
    ) {
        bind { CTRL + ALT + SHIFT + ("L") }
    }

}
