/*
 * Numbers every article by its position among its siblings sorted by summary, for each project's
 * articles and, recursively, their child articles. Projects are processed in batches of 10. If
 * anything fails, the error is logged and the refactoring is not marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringIntroduceArticleOrdinal : XdRefactoring() {

  companion object : KLogging()

  override fun apply() {
    try {
      XdProject.all().processInBatches("Introducing explicit article ordinal, %d projects processed", 10) { project ->
        project.articles.toList().sortedBy { it.summary }.forEachIndexed { index, article ->
          article.ordinal = index
          addOrdinalToChildren(article)
        }
      }
      markApplied()
    } catch (e: Exception) {
      logger.warn("Failed to assign article ordinal", e)
    }
  }

  /**
   * Works depth first: child summaries "B","A" get ordinals 1 and 0 before their own children are
   * numbered.
   */
  private fun addOrdinalToChildren(article: XdArticle) {
    article.childArticles.toList().sortedBy { it.summary }.forEachIndexed { index, child ->
      child.ordinal = index
      addOrdinalToChildren(child)
    }
  }
}
