package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class CommonViewShortcuts {
    /**
     * Spring names each bean after its factory method, so renaming a method also renames the
     * registered IKeyStroke bean. The lambda forwards the argument it receives to the action
     * function each time the keystroke fires.
     */
    @Bean
    open fun takeScreenshotShortcut(): IKeyStroke = newKeyStroke("TakeScreenshot", "jetbrains.charisma.main.TakeScreenshot") { takeScreenshotAction(it) }

    @Bean
    open fun pasteFromClipboardShortcut(): IKeyStroke = newKeyStroke("PasteFromClipboard", "jetbrains.charisma.main.PasteFromClipboard") { pasteFromClipboardAction(it) }

    @Bean
    open fun pasteFromClipboardNoPreviewShortcut(): IKeyStroke = newKeyStroke("PasteFromClipboardNoPreview", "jetbrains.charisma.main.PasteFromClipboardNoPreview") { pasteFromClipboardNoPreviewAction(it) }

    /**
     * This shares its second argument with pasteFromClipboardShortcut. Only the first string and
     * the action differ between the two, so changing that shared string affects both.
     */
    @Bean
    open fun hTML5PasteShortcut(): IKeyStroke = newKeyStroke("HTML5Paste", "jetbrains.charisma.main.PasteFromClipboard") { hTML5PasteAction(it) }

    @Bean
    open fun addFileShortcut(): IKeyStroke = newKeyStroke("AddFile", "jetbrains.charisma.main.AddFile") { addFileAction(it) }

    @Bean
    open fun addCommentShortcut(): IKeyStroke = newKeyStroke("AddComment", "jetbrains.charisma.main.AddComment") { addCommentAction(it) }

    @Bean
    open fun cancelEditShortcut(): IKeyStroke = newKeyStroke("CancelEdit", "jetbrains.charisma.main.CancelEdit") { cancelEditAction(it) }

    @Bean
    open fun submitIssueEditShortcut(): IKeyStroke = newKeyStroke("SubmitIssueEdit", "jetbrains.charisma.main.SubmitIssueEdit") { submitIssueEditAction(it) }

    /**
     * This is the _Mac twin of submitIssueEditShortcut. Both pass the same second string but have
     * separate ids and separate actions. Keep the pair in step when changing either one.
     */
    @Bean
    open fun submitIssueEditMacShortcut(): IKeyStroke = newKeyStroke("SubmitIssueEdit_Mac", "jetbrains.charisma.main.SubmitIssueEdit") { submitIssueEditMacAction(it) }

    @Bean
    open fun submitShortcut(): IKeyStroke = newKeyStroke("Submit", "jetbrains.charisma.main.Submit") { submitAction(it) }

    /**
     * This is the _Mac twin of submitShortcut. It shares the second string and differs only in id
     * and action.
     */
    @Bean
    open fun submitMacShortcut(): IKeyStroke = newKeyStroke("Submit_Mac", "jetbrains.charisma.main.Submit") { submitMacAction(it) }

    @Bean
    open fun dismissShortcut(): IKeyStroke = newKeyStroke("Dismiss", "jetbrains.charisma.main.Dismiss") { dismissAction(it) }

    @Bean
    open fun collapseIssueShortcut(): IKeyStroke = newKeyStroke("CollapseIssue", "jetbrains.charisma.main.CollapseIssue") { collapseIssueAction(it) }

    @Bean
    open fun commandDialogShortcut(): IKeyStroke = newKeyStroke("CommandDialog", "jetbrains.charisma.main.CommandDialog") { commandDialogAction(it) }

    @Bean
    open fun expandIssueShortcut(): IKeyStroke = newKeyStroke("ExpandIssue", "jetbrains.charisma.main.ExpandIssue") { expandIssueAction(it) }

    @Bean
    open fun repeatLastCommandShortcut(): IKeyStroke = newKeyStroke("RepeatLastCommand", "jetbrains.charisma.main.RepeatLastCommand") { repeatLastCommandAction(it) }

    @Bean
    open fun editIssueShortcut(): IKeyStroke = newKeyStroke("EditIssue", "jetbrains.charisma.main.EditIssue") { editIssueAction(it) }

    @Bean
    open fun deleteIssueShortcut(): IKeyStroke = newKeyStroke("DeleteIssue", "jetbrains.charisma.main.DeleteIssue") { deleteIssueAction(it) }

    /**
     * This shares its second string with deleteIssueShortcut. The _Backspace id and its own action
     * are what set the two apart.
     */
    @Bean
    open fun deleteIssueBackspaceShortcut(): IKeyStroke = newKeyStroke("DeleteIssue_Backspace", "jetbrains.charisma.main.DeleteIssue") { deleteIssueBackspaceAction(it) }

    @Bean
    open fun goToFirstShortcut(): IKeyStroke = newKeyStroke("GoToFirst", "jetbrains.charisma.main.GoToFirst") { goToFirstAction(it) }

    @Bean
    open fun goToLastShortcut(): IKeyStroke = newKeyStroke("GoToLast", "jetbrains.charisma.main.GoToLast") { goToLastAction(it) }

    @Bean
    open fun newIssueShortcut(): IKeyStroke = newKeyStroke("NewIssue", "jetbrains.charisma.main.NewIssue") { newIssueAction(it) }

    @Bean
    open fun newSubtaskShortcut(): IKeyStroke = newKeyStroke("NewSubtask", "jetbrains.charisma.main.NewSubtask") { newSubtaskAction(it) }

    @Bean
    open fun increaseIssueVisibilityShortcut(): IKeyStroke = newKeyStroke("IncreaseIssueVisibility", "jetbrains.charisma.main.IncreaseIssueVisibility") { increaseIssueVisibilityAction(it) }

    @Bean
    open fun decreaseIssueVisibilityShortcut(): IKeyStroke = newKeyStroke("DecreaseIssueVisibility", "jetbrains.charisma.main.DecreaseIssueVisibility") { decreaseIssueVisibilityAction(it) }

    @Bean
    open fun firstPageShortcut(): IKeyStroke = newKeyStroke("FirstPage", "jetbrains.charisma.main.FirstPage") { firstPageAction(it) }

    @Bean
    open fun nextPageShortcut(): IKeyStroke = newKeyStroke("NextPage", "jetbrains.charisma.main.NextPage") { nextPageAction(it) }

    @Bean
    open fun prevPageShortcut(): IKeyStroke = newKeyStroke("PrevPage", "jetbrains.charisma.main.PrevPage") { prevPageAction(it) }

    @Bean
    open fun prevIssueShortcut(): IKeyStroke = newKeyStroke("PrevIssue", "jetbrains.charisma.main.PrevIssue") { prevIssueAction(it) }

    @Bean
    open fun nextIssueShortcut(): IKeyStroke = newKeyStroke("NextIssue", "jetbrains.charisma.main.NextIssue") { nextIssueAction(it) }

    @Bean
    open fun goBackShortcut(): IKeyStroke = newKeyStroke("GoBack", "jetbrains.charisma.main.GoBack") { goBackAction(it) }

    @Bean
    open fun lastPageShortcut(): IKeyStroke = newKeyStroke("LastPage", "jetbrains.charisma.main.LastPage") { lastPageAction(it) }

    @Bean
    open fun toggleSearchFieldShortcut(): IKeyStroke = newKeyStroke("ToggleSearchField", "jetbrains.charisma.main.ToggleSearchField") { toggleSearchFieldAction(it) }

    @Bean
    open fun submitSearchFieldShortcut(): IKeyStroke = newKeyStroke("SubmitSearchField", "jetbrains.charisma.main.SubmitSearchField") { submitSearchFieldAction(it) }

    @Bean
    open fun applyCommandShortcut(): IKeyStroke = newKeyStroke("ApplyCommand", "jetbrains.charisma.main.ApplyCommand") { applyCommandAction(it) }

    @Bean
    open fun silentApplyCommandShortcut(): IKeyStroke = newKeyStroke("SilentApplyCommand", "jetbrains.charisma.main.SilentApplyCommand") { silentApplyCommandAction(it) }

    @Bean
    open fun moveToProjectsShortcut(): IKeyStroke = newKeyStroke("MoveToProjects", "jetbrains.charisma.main.MoveToProjects") { moveToProjectsAction(it) }

    @Bean
    open fun moveToIssueListFromSearchFieldShortcut(): IKeyStroke = newKeyStroke("MoveToIssueListFromSearchField", "jetbrains.charisma.main.MoveToIssueListFromSearchField") { moveToIssueListFromSearchFieldAction(it) }

    @Bean
    open fun moveToSearchFieldFromIssueListShortcut(): IKeyStroke = newKeyStroke("MoveToSearchFieldFromIssueList", "jetbrains.charisma.main.MoveToSearchFieldFromIssueList") { moveToSearchFieldFromIssueListAction(it) }

    @Bean
    open fun forceCompleteShortcut(): IKeyStroke = newKeyStroke("ForceComplete", "jetbrains.charisma.main.ForceComplete") { forceCompleteAction(it) }

    @Bean
    open fun selectIssueShortcut(): IKeyStroke = newKeyStroke("SelectIssue", "jetbrains.charisma.main.SelectIssue") { selectIssueAction(it) }

    @Bean
    open fun selectIssueIdSummaryShortcut(): IKeyStroke = newKeyStroke("SelectIssueIdSummary", "jetbrains.charisma.main.SelectIssueIdSummary") { selectIssueIdSummaryAction(it) }

    @Bean
    open fun selectIssueIdShortcut(): IKeyStroke = newKeyStroke("SelectIssueId", "jetbrains.charisma.main.SelectIssueId") { selectIssueIdAction(it) }

    @Bean
    open fun switchToCommentsTabShortcut(): IKeyStroke = newKeyStroke("SwitchToCommentsTab", "jetbrains.charisma.main.SwitchToCommentsTab") { switchToCommentsTabAction(it) }

    @Bean
    open fun switchToHistoryTabShortcut(): IKeyStroke = newKeyStroke("SwitchToHistoryTab", "jetbrains.charisma.main.SwitchToHistoryTab") { switchToHistoryTabAction(it) }

    @Bean
    open fun showSimilarIssuesShortcut(): IKeyStroke = newKeyStroke("ShowSimilarIssues", "jetbrains.charisma.main.ShowSimilarIssues") { showSimilarIssuesAction(it) }

    @Bean
    open fun switchToLinksTabShortcut(): IKeyStroke = newKeyStroke("SwitchToLinksTab", "jetbrains.charisma.main.SwitchToLinksTab") { switchToLinksTabAction(it) }

    @Bean
    open fun selectAllShortcut(): IKeyStroke = newKeyStroke("SelectAll", "jetbrains.charisma.main.SelectAll") { selectAllAction(it) }

    @Bean
    open fun submitErrorReportShortcut(): IKeyStroke = newKeyStroke("SubmitErrorReport", "jetbrains.charisma.main.SubmitErrorReport") { submitErrorReportAction(it) }

    @Bean
    open fun collapseExpandSidebarShortcut(): IKeyStroke = newKeyStroke("CollapseExpandSidebar", "jetbrains.charisma.main.CollapseExpandSidebar") { collapseExpandSidebarAction(it) }

    @Bean
    open fun starIssueShortcut(): IKeyStroke = newKeyStroke("StarIssue", "jetbrains.charisma.main.StarIssue") { starIssueAction(it) }

    @Bean
    open fun myWatchFolderShortcut(): IKeyStroke = newKeyStroke("MyWatchFolder", "jetbrains.charisma.main.MyWatchFolder") { myWatchFolderAction(it) }

    @Bean
    open fun quickHelpShortcut(): IKeyStroke = newKeyStroke("QuickHelp", "jetbrains.charisma.main.QuickHelp") { quickHelpAction(it) }

    @Bean
    open fun expandCollapseExceptionsIDEAShortcut(): IKeyStroke = newKeyStroke("ExpandCollapseExceptions_IDEA", "jetbrains.charisma.main.ExpandCollapseExceptions_IDEA") { expandCollapseExceptionsIDEAAction(it) }

    /**
     * Unlike its neighbours, this second string is not built from the id. It points into the
     * scrumboard package rather than main.
     */
    @Bean
    open fun changeSwimlanesCollapsedStateShortcut(): IKeyStroke = newKeyStroke("ChangeSwimlanesCollapsedState", "jetbrains.charisma.scrumboard.CollapseOrExpandAllSwimlanes") { changeSwimlanesCollapsedStateAction(it) }

    @Bean
    open fun expandCollapseExceptionsShortcut(): IKeyStroke = newKeyStroke("ExpandCollapseExceptions", "jetbrains.charisma.main.ExpandCollapseExceptions") { expandCollapseExceptionsAction(it) }

    /**
     * The second string names AssignIssueToMe, which does not match the AssignToMe id. Searching
     * for one will not find the other.
     */
    @Bean
    open fun assignToMeShortcut(): IKeyStroke = newKeyStroke("AssignToMe", "jetbrains.charisma.main.AssignIssueToMe") { assignToMeAction(it) }

    /**
     * From here on the beans use a four-argument overload. The second argument is literal English
     * text, followed by false, and the action is passed as an existing value rather than wrapped
     * in a new lambda. The same action instance is therefore handed over for every keystroke built
     * from it.
     */
    @Bean
    open fun previousItemShortcut(): IKeyStroke = newKeyStroke("PreviousItem", "Select previous item", false, previousItemAction)

    @Bean
    open fun nextItemShortcut(): IKeyStroke = newKeyStroke("NextItem", "Select next item", false, nextItemAction)

    @Bean
    open fun closeShortcut(): IKeyStroke = newKeyStroke("Close", "Close suggestion list", false, closeAction)

    /**
     * The description text is the only thing telling this entry apart from
     * explicitCompleteShortcut. One is for when nothing is selected, the other for when something
     * is selected.
     */
    @Bean
    open fun implicitCompleteShortcut(): IKeyStroke = newKeyStroke("ImplicitComplete", "Implicit complete when nothing is selected", false, implicitCompleteAction)

    @Bean
    open fun explicitCompleteShortcut(): IKeyStroke = newKeyStroke("ExplicitComplete", "Explicit complete when something is selected", false, explicitCompleteAction)

    /**
     * This is a third completion entry. Its text names the space key, while the two before it are
     * told apart by whether something is selected.
     */
    @Bean
    open fun spaceCompleteShortcut(): IKeyStroke = newKeyStroke("SpaceComplete", "Explicit complete by space key", false, spaceCompleteAction)

}
