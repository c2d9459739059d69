/*
 * Registers one Spring bean of type IKeyStroke per keyboard shortcut, each built by newKeyStroke.
 * Most beans pass three things: a short shortcut name, a dotted key string, and a lambda that
 * constructs a handler object from `this`. The last six pass a plain-sentence description, the
 * literal false, and a handler value instead. No bean method calls another, and none shares state
 * with the others, so their order in the class does not matter. With Spring's default singleton
 * scope, the context keeps one IKeyStroke per method.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class CommonViewShortcuts {
    /**
     * By default Spring names each bean after its method, so this bean is registered as
     * takeScreenshotShortcut. Renaming a method renames its bean, and two methods with the same
     * name cannot both register.
     */
    @Bean
    open fun takeScreenshotShortcut(): IKeyStroke = newKeyStroke("TakeScreenshot", "jetbrains.charisma.main.TakeScreenshot") { TakeScreenshotShortcut(this) }

    @Bean
    open fun pasteFromClipboardShortcut(): IKeyStroke = newKeyStroke("PasteFromClipboard", "jetbrains.charisma.main.PasteFromClipboard") { PasteFromClipboardBinding(this) }

    @Bean
    open fun pasteFromClipboardNoPreviewShortcut(): IKeyStroke = newKeyStroke("PasteFromClipboardNoPreview", "jetbrains.charisma.main.PasteFromClipboardNoPreview") { PasteFromClipboardNoPreviewBinding(this) }

    /**
     * This bean reuses pasteFromClipboardShortcut's key string. The two beans differ only in their
     * first argument (HTML5Paste versus PasteFromClipboard) and their handler class, so editing
     * that shared key string affects both.
     */
    @Bean
    open fun hTML5PasteShortcut(): IKeyStroke = newKeyStroke("HTML5Paste", "jetbrains.charisma.main.PasteFromClipboard") { Html5PasteBinding(this) }

    @Bean
    open fun addFileShortcut(): IKeyStroke = newKeyStroke("AddFile", "jetbrains.charisma.main.AddFile") { AddFileShortcutStroke(this) }

    @Bean
    open fun addCommentShortcut(): IKeyStroke = newKeyStroke("AddComment", "jetbrains.charisma.main.AddComment") { AddCommentShortcutStroke(this) }

    @Bean
    open fun cancelEditShortcut(): IKeyStroke = newKeyStroke("CancelEdit", "jetbrains.charisma.main.CancelEdit") { CancelEditShortcutStroke(this) }

    @Bean
    open fun submitIssueEditShortcut(): IKeyStroke = newKeyStroke("SubmitIssueEdit", "jetbrains.charisma.main.SubmitIssueEdit") { SubmitIssueEditShortcut(this) }

    /**
     * This Mac variant shares its key string with submitIssueEditShortcut. The first argument adds
     * a _Mac suffix and the handler class differs, so a rename must update both beans together.
     */
    @Bean
    open fun submitIssueEditMacShortcut(): IKeyStroke = newKeyStroke("SubmitIssueEdit_Mac", "jetbrains.charisma.main.SubmitIssueEdit") { SubmitIssueEditMacShortcut(this) }

    @Bean
    open fun submitShortcut(): IKeyStroke = newKeyStroke("Submit", "jetbrains.charisma.main.Submit") { SubmitShortcut(this) }

    /**
     * Like the SubmitIssueEdit pair above, Submit and Submit_Mac share one key string and differ
     * in first argument and handler class.
     */
    @Bean
    open fun submitMacShortcut(): IKeyStroke = newKeyStroke("Submit_Mac", "jetbrains.charisma.main.Submit") { SubmitMacShortcut(this) }

    @Bean
    open fun dismissShortcut(): IKeyStroke = newKeyStroke("Dismiss", "jetbrains.charisma.main.Dismiss") { DismissShortcut(this) }

    @Bean
    open fun collapseIssueShortcut(): IKeyStroke = newKeyStroke("CollapseIssue", "jetbrains.charisma.main.CollapseIssue") { CollapseIssueShortcutStroke(this) }

    @Bean
    open fun commandDialogShortcut(): IKeyStroke = newKeyStroke("CommandDialog", "jetbrains.charisma.main.CommandDialog") { CommandDialogShortcutStroke(this) }

    @Bean
    open fun expandIssueShortcut(): IKeyStroke = newKeyStroke("ExpandIssue", "jetbrains.charisma.main.ExpandIssue") { ExpandIssueShortcut(this) }

    @Bean
    open fun repeatLastCommandShortcut(): IKeyStroke = newKeyStroke("RepeatLastCommand", "jetbrains.charisma.main.RepeatLastCommand") { RepeatLastCommandBinding(this) }

    @Bean
    open fun editIssueShortcut(): IKeyStroke = newKeyStroke("EditIssue", "jetbrains.charisma.main.EditIssue") { EditIssueShortcut(this) }

    @Bean
    open fun deleteIssueShortcut(): IKeyStroke = newKeyStroke("DeleteIssue", "jetbrains.charisma.main.DeleteIssue") { DeleteIssueShortcut(this) }

    /**
     * A third pair that shares a key string: DeleteIssue and DeleteIssue_Backspace both use
     * jetbrains.charisma.main.DeleteIssue but construct different handler classes.
     */
    @Bean
    open fun deleteIssueBackspaceShortcut(): IKeyStroke = newKeyStroke("DeleteIssue_Backspace", "jetbrains.charisma.main.DeleteIssue") { DeleteIssueBackspaceShortcut(this) }

    /**
     * GoToFirst and GoToLast have keys separate from FirstPage and LastPage below, so changing one
     * pair leaves the other untouched.
     */
    @Bean
    open fun goToFirstShortcut(): IKeyStroke = newKeyStroke("GoToFirst", "jetbrains.charisma.main.GoToFirst") { GoToFirstBinding(this) }

    @Bean
    open fun goToLastShortcut(): IKeyStroke = newKeyStroke("GoToLast", "jetbrains.charisma.main.GoToLast") { GoToLastBinding(this) }

    @Bean
    open fun newIssueShortcut(): IKeyStroke = newKeyStroke("NewIssue", "jetbrains.charisma.main.NewIssue") { NewIssueBinding(this) }

    @Bean
    open fun newSubtaskShortcut(): IKeyStroke = newKeyStroke("NewSubtask", "jetbrains.charisma.main.NewSubtask") { NewSubtaskBinding(this) }

    @Bean
    open fun increaseIssueVisibilityShortcut(): IKeyStroke = newKeyStroke("IncreaseIssueVisibility", "jetbrains.charisma.main.IncreaseIssueVisibility") { IncreaseIssueVisibilityBinding(this) }

    @Bean
    open fun decreaseIssueVisibilityShortcut(): IKeyStroke = newKeyStroke("DecreaseIssueVisibility", "jetbrains.charisma.main.DecreaseIssueVisibility") { DecreaseIssueVisibilityShortcutStroke(this) }

    /**
     * The paging beans (FirstPage, NextPage, PrevPage, LastPage) are not contiguous here;
     * PrevIssue, NextIssue and GoBack sit between them. Their position in the class has no effect
     * on registration.
     */
    @Bean
    open fun firstPageShortcut(): IKeyStroke = newKeyStroke("FirstPage", "jetbrains.charisma.main.FirstPage") { FirstPageShortcut(this) }

    @Bean
    open fun nextPageShortcut(): IKeyStroke = newKeyStroke("NextPage", "jetbrains.charisma.main.NextPage") { NextPageBinding(this) }

    @Bean
    open fun prevPageShortcut(): IKeyStroke = newKeyStroke("PrevPage", "jetbrains.charisma.main.PrevPage") { PrevPageBinding(this) }

    @Bean
    open fun prevIssueShortcut(): IKeyStroke = newKeyStroke("PrevIssue", "jetbrains.charisma.main.PrevIssue") { PrevIssueBinding(this) }

    @Bean
    open fun nextIssueShortcut(): IKeyStroke = newKeyStroke("NextIssue", "jetbrains.charisma.main.NextIssue") { NextIssueBinding(this) }

    @Bean
    open fun goBackShortcut(): IKeyStroke = newKeyStroke("GoBack", "jetbrains.charisma.main.GoBack") { GoBackBinding(this) }

    @Bean
    open fun lastPageShortcut(): IKeyStroke = newKeyStroke("LastPage", "jetbrains.charisma.main.LastPage") { LastPageBinding(this) }

    @Bean
    open fun toggleSearchFieldShortcut(): IKeyStroke = newKeyStroke("ToggleSearchField", "jetbrains.charisma.main.ToggleSearchField") { ToggleSearchFieldShortcut(this) }

    @Bean
    open fun submitSearchFieldShortcut(): IKeyStroke = newKeyStroke("SubmitSearchField", "jetbrains.charisma.main.SubmitSearchField") { SubmitSearchFieldShortcut(this) }

    /**
     * ApplyCommand and SilentApplyCommand each have their own key string and handler class rather
     * than sharing one as the Mac variants do.
     */
    @Bean
    open fun applyCommandShortcut(): IKeyStroke = newKeyStroke("ApplyCommand", "jetbrains.charisma.main.ApplyCommand") { ApplyCommandShortcutStroke(this) }

    @Bean
    open fun silentApplyCommandShortcut(): IKeyStroke = newKeyStroke("SilentApplyCommand", "jetbrains.charisma.main.SilentApplyCommand") { SilentApplyCommandShortcut(this) }

    @Bean
    open fun moveToProjectsShortcut(): IKeyStroke = newKeyStroke("MoveToProjects", "jetbrains.charisma.main.MoveToProjects") { MoveToProjectsBinding(this) }

    @Bean
    open fun moveToIssueListFromSearchFieldShortcut(): IKeyStroke = newKeyStroke("MoveToIssueListFromSearchField", "jetbrains.charisma.main.MoveToIssueListFromSearchField") { MoveToIssueListFromSearchFieldBinding(this) }

    @Bean
    open fun moveToSearchFieldFromIssueListShortcut(): IKeyStroke = newKeyStroke("MoveToSearchFieldFromIssueList", "jetbrains.charisma.main.MoveToSearchFieldFromIssueList") { MoveToSearchFieldFromIssueListBinding(this) }

    @Bean
    open fun forceCompleteShortcut(): IKeyStroke = newKeyStroke("ForceComplete", "jetbrains.charisma.main.ForceComplete") { ForceCompleteBinding(this) }

    /**
     * The three selection beans (SelectIssue, SelectIssueIdSummary, SelectIssueId) each get a
     * distinct key string and handler, so the shared prefix links them in name only.
     */
    @Bean
    open fun selectIssueShortcut(): IKeyStroke = newKeyStroke("SelectIssue", "jetbrains.charisma.main.SelectIssue") { SelectIssueShortcut(this) }

    @Bean
    open fun selectIssueIdSummaryShortcut(): IKeyStroke = newKeyStroke("SelectIssueIdSummary", "jetbrains.charisma.main.SelectIssueIdSummary") { SelectIssueIdSummaryBinding(this) }

    @Bean
    open fun selectIssueIdShortcut(): IKeyStroke = newKeyStroke("SelectIssueId", "jetbrains.charisma.main.SelectIssueId") { SelectIssueIdBinding(this) }

    @Bean
    open fun switchToCommentsTabShortcut(): IKeyStroke = newKeyStroke("SwitchToCommentsTab", "jetbrains.charisma.main.SwitchToCommentsTab") { SwitchToCommentsTabShortcut(this) }

    @Bean
    open fun switchToHistoryTabShortcut(): IKeyStroke = newKeyStroke("SwitchToHistoryTab", "jetbrains.charisma.main.SwitchToHistoryTab") { SwitchToHistoryTabShortcut(this) }

    @Bean
    open fun showSimilarIssuesShortcut(): IKeyStroke = newKeyStroke("ShowSimilarIssues", "jetbrains.charisma.main.ShowSimilarIssues") { ShowSimilarIssuesShortcut(this) }

    @Bean
    open fun switchToLinksTabShortcut(): IKeyStroke = newKeyStroke("SwitchToLinksTab", "jetbrains.charisma.main.SwitchToLinksTab") { SwitchToLinksTabShortcut(this) }

    @Bean
    open fun selectAllShortcut(): IKeyStroke = newKeyStroke("SelectAll", "jetbrains.charisma.main.SelectAll") { SelectAllBinding(this) }

    @Bean
    open fun submitErrorReportShortcut(): IKeyStroke = newKeyStroke("SubmitErrorReport", "jetbrains.charisma.main.SubmitErrorReport") { SubmitErrorReportShortcut(this) }

    @Bean
    open fun collapseExpandSidebarShortcut(): IKeyStroke = newKeyStroke("CollapseExpandSidebar", "jetbrains.charisma.main.CollapseExpandSidebar") { CollapseExpandSidebarShortcutStroke(this) }

    @Bean
    open fun starIssueShortcut(): IKeyStroke = newKeyStroke("StarIssue", "jetbrains.charisma.main.StarIssue") { StarIssueShortcut(this) }

    @Bean
    open fun myWatchFolderShortcut(): IKeyStroke = newKeyStroke("MyWatchFolder", "jetbrains.charisma.main.MyWatchFolder") { MyWatchFolderBinding(this) }

    @Bean
    open fun quickHelpShortcut(): IKeyStroke = newKeyStroke("QuickHelp", "jetbrains.charisma.main.QuickHelp") { QuickHelpBinding(this) }

    /**
     * Unlike the _Mac variants, this _IDEA variant carries the suffix in its key string too. Its
     * key is therefore separate from expandCollapseExceptionsShortcut's below.
     */
    @Bean
    open fun expandCollapseExceptionsIDEAShortcut(): IKeyStroke = newKeyStroke("ExpandCollapseExceptions_IDEA", "jetbrains.charisma.main.ExpandCollapseExceptions_IDEA") { ExpandCollapseExceptionsIdeaShortcut(this) }

    /**
     * Two things set this bean apart: it is the only key string here outside the
     * jetbrains.charisma.main namespace, and its last segment (CollapseOrExpandAllSwimlanes)
     * differs from the first argument. Searching by shortcut name alone will not find this key.
     */
    @Bean
    open fun changeSwimlanesCollapsedStateShortcut(): IKeyStroke = newKeyStroke("ChangeSwimlanesCollapsedState", "jetbrains.charisma.scrumboard.CollapseOrExpandAllSwimlanes") { ChangeSwimlanesCollapsedStateShortcutStroke(this) }

    @Bean
    open fun expandCollapseExceptionsShortcut(): IKeyStroke = newKeyStroke("ExpandCollapseExceptions", "jetbrains.charisma.main.ExpandCollapseExceptions") { ExpandCollapseExceptionsShortcut(this) }

    /**
     * The key's last segment, AssignIssueToMe, does not match the first argument AssignToMe, so a
     * search on either form misses the other.
     */
    @Bean
    open fun assignToMeShortcut(): IKeyStroke = newKeyStroke("AssignToMe", "jetbrains.charisma.main.AssignIssueToMe") { AssignToMeShortcutStroke(this) }

    /**
     * From here to the end, beans use the four-argument form: a readable sentence instead of a
     * dotted key, then false, then a handler passed as an existing value. No lambda constructs a
     * new instance per bean.
     */
    @Bean
    open fun previousItemShortcut(): IKeyStroke = newKeyStroke("PreviousItem", "Select previous item", false, PreviousItemBinding)

    @Bean
    open fun nextItemShortcut(): IKeyStroke = newKeyStroke("NextItem", "Select next item", false, NextItemBinding)

    /**
     * Like the two item-navigation beans above, this bean passes its handler by value along with a
     * description and the same false flag.
     */
    @Bean
    open fun closeShortcut(): IKeyStroke = newKeyStroke("Close", "Close suggestion list", false, CloseShortcutStroke)

    /**
     * The descriptions separate this implicit completion, for when nothing is selected, from the
     * explicit one in the next bean, for when something is. Each uses its own handler value.
     */
    @Bean
    open fun implicitCompleteShortcut(): IKeyStroke = newKeyStroke("ImplicitComplete", "Implicit complete when nothing is selected", false, ImplicitCompleteBinding)

    /**
     * This bean and spaceCompleteShortcut both describe explicit completion. The descriptions
     * differ only in how it is triggered (selection versus the space key), and each passes its own
     * handler value.
     */
    @Bean
    open fun explicitCompleteShortcut(): IKeyStroke = newKeyStroke("ExplicitComplete", "Explicit complete when something is selected", false, ExplicitCompleteShortcut)

    /**
     * This is the last bean in the class. Like the five above it, it passes false, so all six
     * four-argument beans use the same flag value.
     */
    @Bean
    open fun spaceCompleteShortcut(): IKeyStroke = newKeyStroke("SpaceComplete", "Explicit complete by space key", false, SpaceCompleteShortcut)

}
