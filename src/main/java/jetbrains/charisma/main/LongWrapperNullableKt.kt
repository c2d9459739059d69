/*
 * Extension that gives a delegate provider a nullable Long property backed by LongWrapperNullable
 * built from simple metadata.
 */
package jetbrains.charisma.main

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.db.DatabaseEntity

fun <Type : DatabaseEntity, Self : DelegateProvider<in Type>> Self.long_nullable(): Delegate<Type, Long?> = doCreateNullableDelegate {
    LongWrapperNullable(simple())
}
