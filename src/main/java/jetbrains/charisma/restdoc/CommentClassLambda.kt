/*
 * A no-argument function that yields the IssueComment KClass on each call, without needing any
 * instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueComment

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object CommentClassLambda : Lambda<KClass<IssueComment>>(0), Function0<KClass<IssueComment>> {
   override fun invoke(): KClass<IssueComment> {
      return IssueComment::class
   }

}
