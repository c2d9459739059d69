/*
 * Top-level accessors for parser services: each one fetches its Spring bean by name from the
 * service locator on every read and casts it to the expected type.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DateFieldService
import jetbrains.charisma.parser.search.IssueQuerySatisfier
import jetbrains.charisma.parser.search.QueryBuilderProvider
import jetbrains.charisma.parser.search.UsedValuesUtil
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.ParseResultUtil
import jetbrains.youtrack.api.parser.RequestBuilderFactory

/**
 * Nothing is cached, so every read repeats the lookup, and a bean of another type makes the cast
 * throw ClassCastException.
 */
val parseResultUtil: ParseResultUtil
    get() = ServiceLocator.getBean("parseResultUtil") as ParseResultUtil

val usedValuesUtil: UsedValuesUtil
    get() = ServiceLocator.getBean("usedValuesUtil") as UsedValuesUtil

val queryBuilderProvider: QueryBuilderProvider
    get() = ServiceLocator.getBean("queryBuilderProvider") as QueryBuilderProvider

val requestBuilderFactory: RequestBuilderFactory
    get() = ServiceLocator.getBean("requestBuilderFactory") as RequestBuilderFactory

/**
 * Like the other accessors, this resolves anew on each read, so code that reads it inside a loop
 * repeats the lookup every time.
 */
val dateFieldService: DateFieldService
    get() = ServiceLocator.getBean("dateFieldService") as DateFieldService

val issueQuerySatisfier: IssueQuerySatisfier
    get() = ServiceLocator.getBean("issueQuerySatisfier") as IssueQuerySatisfier
