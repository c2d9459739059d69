package jetbrains.charisma.keyword

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.PredefinedFieldService
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.PrefixIterableFactory

/**
 * Every getter here looks the bean up by name on each call; nothing is cached in this file. The
 * name string and the cast type must both match the registered bean. A bean of another type makes
 * the cast throw ClassCastException, and a null result throws because the target types are
 * non-null.
 */
fun getPredefinedFieldService(): PredefinedFieldService {
    return ServiceLocator.getBean("predefinedFieldService") as PredefinedFieldService
}

/**
 * These three beans share the FilterFieldAware type, so only the name string tells them apart.
 * Swapping names still compiles and casts without error.
 */
fun getCustomFilterFieldAware(): FilterFieldAware {
    return ServiceLocator.getBean("customFilterFieldAware") as FilterFieldAware
}

fun getPredefinedFilterFieldAware(): FilterFieldAware {
    return ServiceLocator.getBean("predefinedFilterFieldAware") as FilterFieldAware
}

fun getBoardSprintFilterFieldAware(): FilterFieldAware {
    return ServiceLocator.getBean("boardSprintFilterFieldAware") as FilterFieldAware
}


fun getFilterFieldAwareCollection(): FilterFieldAwareCollection {
    return ServiceLocator.getBean("filterFieldAwareCollection") as FilterFieldAwareCollection
}

/**
 * Each field getter maps one bean name to one field. A misspelt name is only caught at runtime.
 */
fun getPredefinedFieldProject(): IField = ServiceLocator.getBean("predefinedFieldProject") as IField
fun getPredefinedFieldOrganization(): IField = ServiceLocator.getBean("predefinedFieldOrganization") as IField
fun getPredefinedFieldCustom(): IField = ServiceLocator.getBean("predefinedFieldCustom") as IField
fun getPredefinedFieldWork(): IField = ServiceLocator.getBean("predefinedFieldWork") as IField
fun getPredefinedFieldTag(): IField = ServiceLocator.getBean("predefinedFieldTag") as IField
fun getPredefinedFieldContextFolder(): IField = ServiceLocator.getBean("predefinedFieldContextFolder") as IField
fun getPredefinedFieldCreated(): IField = ServiceLocator.getBean("predefinedFieldCreated") as IField
fun getPredefinedFieldUpdated(): IField = ServiceLocator.getBean("predefinedFieldUpdated") as IField
fun getPredefinedFieldResolved(): IField = ServiceLocator.getBean("predefinedFieldResolved") as IField
fun getPredefinedFieldCommented(): IField = ServiceLocator.getBean("predefinedFieldCommented") as IField
fun getPredefinedFieldVisibleTo(): IField = ServiceLocator.getBean("predefinedFieldVisibleTo") as IField
fun getPredefinedFieldVotedBy(): IField = ServiceLocator.getBean("predefinedFieldVotedBy") as IField
fun getPredefinedFieldCommentedBy(): IField = ServiceLocator.getBean("predefinedFieldCommentedBy") as IField
fun getPredefinedFieldSortBy(): IField = ServiceLocator.getBean("predefinedFieldSortBy") as IField
fun getPredefinedFieldComments(): IField = ServiceLocator.getBean("predefinedFieldComments") as IField
fun getPredefinedFieldAction(): IField = ServiceLocator.getBean("predefinedFieldAction") as IField
fun getPredefinedFieldBy(): IField = ServiceLocator.getBean("predefinedFieldBy") as IField
fun getPredefinedFieldUpdatedBy(): IField = ServiceLocator.getBean("predefinedFieldUpdatedBy") as IField
fun getPredefinedFieldStar(): IField = ServiceLocator.getBean("predefinedFieldStar") as IField
fun getPredefinedFieldSavedQuery(): IField = ServiceLocator.getBean("predefinedFieldSavedQuery") as IField
/**
 * Unlike its neighbours, this is cast to BaseField rather than IField. Callers get BaseField's
 * members, and the bean must be a BaseField, or the cast throws. The same holds for the reaction
 * field below.
 */
fun getPredefinedFieldMentions(): BaseField = ServiceLocator.getBean("predefinedFieldMentions") as BaseField
fun getPredefinedFieldReactionFrom(): BaseField = ServiceLocator.getBean("predefinedFieldReactionFrom") as BaseField
fun getPredefinedFieldVotes(): IField = ServiceLocator.getBean("predefinedFieldVotes") as IField
fun getPredefinedFieldIssue(): IField = ServiceLocator.getBean("predefinedFieldIssue") as IField
fun getPredefinedFieldSimilarTo(): IField = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
fun getPredefinedFieldHas(): IField = ServiceLocator.getBean("predefinedFieldHas") as IField
fun getPredefinedFieldSummary(): IField = ServiceLocator.getBean("predefinedFieldSummary") as IField
fun getPredefinedFieldDescription(): IField = ServiceLocator.getBean("predefinedFieldDescription") as IField
/**
 * This reads the "predefinedFieldSimilarTo" bean, so it returns the same field as
 * getPredefinedFieldSimilarTo(). "Looks like" and "similar to" therefore resolve to one field.
 */
fun getPredefinedFieldLooksLike(): IField = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
fun getPredefinedFieldLinks(): IField = ServiceLocator.getBean("predefinedFieldLinks") as IField

fun getPrefixTrees(): IPrefixTrees {
    return ServiceLocator.getBean("prefixTrees") as IPrefixTrees
}

fun getUserFieldService(): UserFieldService {
    return ServiceLocator.getBean("userFieldService") as UserFieldService
}

fun getFilteredProjectsProvider(): FilteredProjectsProvider {
    return ServiceLocator.getBean("filteredProjectsProvider") as FilteredProjectsProvider
}

fun getPrefixIterableFactory(): PrefixIterableFactory {
    return ServiceLocator.getBean("prefixIterableFactory") as PrefixIterableFactory
}

fun getCharIterableFactory(): CharIterableFactory {
    return ServiceLocator.getBean("charIterableFactory") as CharIterableFactory
}
