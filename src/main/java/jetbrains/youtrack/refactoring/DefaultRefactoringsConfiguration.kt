/*
 * Declares two Spring beans, each a RefactoringList given a fixed list of fresh refactoring
 * instances. One holds two refactorings from the old package, and the other holds the current set.
 * The class and its methods are open so Spring can proxy the configuration class and its bean
 * methods.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.refactoring.old.RefactoringMergeStarAndZvezdaFlags
import jetbrains.youtrack.refactoring.old.RefactoringRestoreAllSearchesFromFile
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class DefaultRefactoringsConfiguration {
    /**
     * Spring registers this bean as oldRefactorings, after the method name.
     */
    @Bean
    open fun oldRefactorings() = RefactoringList().apply {
        // listOf keeps the order written here and yields a read-only list.
        refactorings = listOf(
                RefactoringRestoreAllSearchesFromFile(),
                RefactoringMergeStarAndZvezdaFlags()
        )
    }

    /**
     * Registered as refactorings. Both bean methods return the same type, so a lookup by type
     * alone finds two candidates and needs the bean name.
     */
    @Bean
    open fun refactorings() = RefactoringList().apply {
        // Thirty-seven entries, each constructed anew when the bean is created; a new refactoring
        // is registered by adding it to this list, in the position it should hold.
        refactorings = listOf(
                RefactoringRestoreMissingRootUserFlag(),
                RefactoringSetupEntitiesSecrets(),
                RefactoringFixIssueParent(),
                RefactoringFixIssueMetaModel(),
                RefactoringNormalizeAttachmentMimes(),
                RefactoringSubscribeToDefaultSystemSearches(),
                RefactoringSubscribeToDefaultSearches(),
                RefactoringDefragmentIssueIds(),
                RefactoringFixMailSendProtocolIdField(),
                RefactoringFixJabberIds(),
                RefactoringSetupCommentProject(),
                RefactoringForceMarkdownForDrafts(),
                RefactoringRemoveProfilePermissionsFromDB(),
                RefactoringChangeLinkBlockPositionDefault(),
                RefactoringRemoveUploadedFiles(),
                RefactoringRemoveCreatedBy(),
                RefactoringDeleteSharingSettings(),
                RefactoringRemoveOrphanTags(),
                RefactoringFixPublicWatchFolders(),
                RefactoringRemovePermissionsEnum(),
                RefactoringRecalculateCommentsCount(),
                RefactoringIntroduceArticleOrdinal(),
                RefactoringBuildIssueDescriptionCache(),
                RefactoringChangeGitHostingUserName(),
                RefactoringAddTagPermittedSettings(),
                RefactoringConvertThanksReaction(),
                RefactoringRemovePersistentFileSize(),
                RefactoringRebuildJpegThumbnails(),
                RefactoringConvertSomeReactionLabels(),
                RefactoringRemoveSearchesWithoutOwner(),
                RefactoringCleanUpUserProfileProperties(),
                RefactoringRemoveUsersFromAllUsersGroup(),
                RefactoringDropJobsGroups(),
                RefactoringDropJobsUsers(),
                RefactoringCleanupUserDraftBrokenLinks(),
                RefactoringAddSalt(),
                RefactoringRestoreAllUndeletedProjects()
        )
    }
}
