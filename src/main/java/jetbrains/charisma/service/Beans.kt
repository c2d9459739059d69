/*
 * Top-level accessors that fetch named service beans from ServiceLocator and cast them to the
 * expected type. Nothing is cached here: each getter repeats the lookup on every access. A bean of
 * another type fails with ClassCastException at the place it is read, not when the application
 * starts.
 */
package jetbrains.charisma.service

import jetbrains.charisma.plugin.UserProfileService
import jetbrains.charisma.plugin.XdRelevantUserService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.RecentSearchesContainer
import jetbrains.youtrack.markup.MarkupProcessorFactoryImpl

val userService: UserService
    get() = ServiceLocator.getBean("userService") as UserService
val watchFolderService: WatchFolderService
    get() = ServiceLocator.getBean("watchFolderService") as WatchFolderService
val userFilterService: XdUserFilterService
    get() = ServiceLocator.getBean("userFilterService") as XdUserFilterService
val userProfileService: UserProfileService
    get() = ServiceLocator.getBean("userProfileService") as UserProfileService
val userFields: UserFields
    get() = ServiceLocator.getBean("userFields") as UserFields
val relevantUserService: XdRelevantUserService
    get() = ServiceLocator.getBean("relevantUserService") as XdRelevantUserService
/**
 * The bean name here is youtrackLocationService, which differs from the property name.
 */
val locationService: YoutrackLocationService
    get() = ServiceLocator.getBean("youtrackLocationService") as YoutrackLocationService
val issueListUrlProvider: IssueListUrlProvider
    get() = ServiceLocator.getBean("issueListUrlProvider") as IssueListUrlProvider
/**
 * The cast is to the concrete MarkupProcessorFactoryImpl class, so a different factory
 * implementation registered under this name would fail the cast.
 */
val markupRenderFactory: MarkupProcessorFactoryImpl
    get() = ServiceLocator.getBean("markupRenderFactory") as MarkupProcessorFactoryImpl
val articlesMentionPlugin: ArticlesMentionPlugin
    get() = ServiceLocator.getBean("articlesMentionPlugin") as ArticlesMentionPlugin
/**
 * DraftService registers itself under this name, so this getter returns that service.
 */
val draftService: DraftService
    get() = ServiceLocator.getBean("draftService") as DraftService
val recentSearchesContainer: RecentSearchesContainer
    get() = ServiceLocator.getBean("recentSearchesContainer") as RecentSearchesContainer
