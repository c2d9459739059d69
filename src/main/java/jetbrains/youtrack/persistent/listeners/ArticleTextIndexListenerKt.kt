@file:JvmName("ArticleTextIndexListenerKt")

package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.article.XdArticle
import kotlinx.dnq.xdLongProp

/**
 * timestamp of article text last update
 */
var XdArticle.textUpdated: Long by xdLongProp()
