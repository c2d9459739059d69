/*
 * Exposes beans from ServiceLocator as top-level read-only properties, so callers in this package
 * can write predefinedFieldTag instead of a locator call. Each property has only a getter: every
 * read asks ServiceLocator.getBean for the bean by its string name and casts the result to the
 * declared type. Nothing is cached here, so the lookup runs on each access rather than when the
 * file loads. A bean of the wrong type shows up as a ClassCastException where the property is
 * read.
 */
package jetbrains.charisma.keyword

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.PredefinedFieldService
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.PrefixIterableFactory

/**
 * The string passed to getBean must match the registered bean name exactly, and renaming the
 * property does not rename the bean it reads.
 */
val predefinedFieldService: PredefinedFieldService
    get() = ServiceLocator.getBean("predefinedFieldService") as PredefinedFieldService

/**
 * These three getters share the FilterFieldAware type and differ only in bean name, so each name
 * selects its own bean of that type.
 */
val customFilterFieldAware: FilterFieldAware
    get() = ServiceLocator.getBean("customFilterFieldAware") as FilterFieldAware

val predefinedFilterFieldAware: FilterFieldAware
    get() = ServiceLocator.getBean("predefinedFilterFieldAware") as FilterFieldAware

val boardSprintFilterFieldAware: FilterFieldAware
    get() = ServiceLocator.getBean("boardSprintFilterFieldAware") as FilterFieldAware


/**
 * A bean registered under this name with a type other than FilterFieldAwareCollection fails at the
 * cast on first read.
 */
val filterFieldAwareCollection: FilterFieldAwareCollection
    get() = ServiceLocator.getBean("filterFieldAwareCollection") as FilterFieldAwareCollection

/**
 * From here through predefinedFieldLinks, each bean name equals its property name, except for the
 * one commented below. All but two of these are cast to IField.
 */
val predefinedFieldProject: IField get() = ServiceLocator.getBean("predefinedFieldProject") as IField
val predefinedFieldOrganization: IField get() = ServiceLocator.getBean("predefinedFieldOrganization") as IField
val predefinedFieldCustom: IField get() = ServiceLocator.getBean("predefinedFieldCustom") as IField
val predefinedFieldWork: IField get() = ServiceLocator.getBean("predefinedFieldWork") as IField
val predefinedFieldTag: IField get() = ServiceLocator.getBean("predefinedFieldTag") as IField
val predefinedFieldContextFolder: IField get() = ServiceLocator.getBean("predefinedFieldContextFolder") as IField
val predefinedFieldCreated: IField get() = ServiceLocator.getBean("predefinedFieldCreated") as IField
val predefinedFieldUpdated: IField get() = ServiceLocator.getBean("predefinedFieldUpdated") as IField
val predefinedFieldResolved: IField get() = ServiceLocator.getBean("predefinedFieldResolved") as IField
val predefinedFieldCommented: IField get() = ServiceLocator.getBean("predefinedFieldCommented") as IField
val predefinedFieldVisibleTo: IField get() = ServiceLocator.getBean("predefinedFieldVisibleTo") as IField
val predefinedFieldVotedBy: IField get() = ServiceLocator.getBean("predefinedFieldVotedBy") as IField
val predefinedFieldCommentedBy: IField get() = ServiceLocator.getBean("predefinedFieldCommentedBy") as IField
val predefinedFieldSortBy: IField get() = ServiceLocator.getBean("predefinedFieldSortBy") as IField
val predefinedFieldComments: IField get() = ServiceLocator.getBean("predefinedFieldComments") as IField
val predefinedFieldAction: IField get() = ServiceLocator.getBean("predefinedFieldAction") as IField
val predefinedFieldBy: IField get() = ServiceLocator.getBean("predefinedFieldBy") as IField
val predefinedFieldUpdatedBy: IField get() = ServiceLocator.getBean("predefinedFieldUpdatedBy") as IField
val predefinedFieldStar: IField get() = ServiceLocator.getBean("predefinedFieldStar") as IField
val predefinedFieldSavedQuery: IField get() = ServiceLocator.getBean("predefinedFieldSavedQuery") as IField
/**
 * This getter and predefinedFieldReactionFrom are typed and cast as BaseField rather than IField,
 * so callers see BaseField's members.
 */
val predefinedFieldMentions: BaseField get() = ServiceLocator.getBean("predefinedFieldMentions") as BaseField
val predefinedFieldReactionFrom: BaseField get() = ServiceLocator.getBean("predefinedFieldReactionFrom") as BaseField
val predefinedFieldVotes: IField get() = ServiceLocator.getBean("predefinedFieldVotes") as IField
val predefinedFieldIssue: IField get() = ServiceLocator.getBean("predefinedFieldIssue") as IField
val predefinedFieldSimilarTo: IField get() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
val predefinedFieldHas: IField get() = ServiceLocator.getBean("predefinedFieldHas") as IField
val predefinedFieldSummary: IField get() = ServiceLocator.getBean("predefinedFieldSummary") as IField
val predefinedFieldDescription: IField get() = ServiceLocator.getBean("predefinedFieldDescription") as IField
/**
 * This reads the "predefinedFieldSimilarTo" bean, so it returns the same field as
 * predefinedFieldSimilarTo. "Looks like" and "similar to" therefore resolve to one field.
 */
val predefinedFieldLooksLike: IField get() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
/**
 * Because each getter looks the bean up again, keeping the returned field in a local variable
 * avoids repeating the lookup inside a loop.
 */
val predefinedFieldLinks: IField get() = ServiceLocator.getBean("predefinedFieldLinks") as IField

val prefixTrees: IPrefixTrees
    get() = ServiceLocator.getBean("prefixTrees") as IPrefixTrees

val userFieldService: UserFieldService
    get() = ServiceLocator.getBean("userFieldService") as UserFieldService

val filteredProjectsProvider: FilteredProjectsProvider
    get() = ServiceLocator.getBean("filteredProjectsProvider") as FilteredProjectsProvider

/**
 * The two parser factories below are fetched by name the same way, and each read returns whatever
 * instance the locator hands back at that moment.
 */
val prefixIterableFactory: PrefixIterableFactory
    get() = ServiceLocator.getBean("prefixIterableFactory") as PrefixIterableFactory

val charIterableFactory: CharIterableFactory
    get() = ServiceLocator.getBean("charIterableFactory") as CharIterableFactory
