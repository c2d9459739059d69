/*
 * Creates issues whose descriptions are Markdown or wiki markup and compares the rendered HTML of
 * each with the expected text exactly, so any change in whitespace or class names fails the test.
 */
package jetbrains.charisma.persistent

import java.nio.file.Path
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.main.issue
import jetbrains.charisma.main.newIssue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class IssueDescriptionTest {
    @Test
    fun `a description is rendered in the markup of its issue, Markdown or wiki text with its tables, lists and code`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            // usesMarkdown picks the renderer; only the Markdown wrapper gets the common-markdown
            // class and a newline before its closing div.
            val markdown = newIssue("""{"summary":"m","description":"**bold**","usesMarkdown":true}""")
            assertEquals("<div class=\"wiki text common-markdown\"><p><strong>bold</strong></p>\n</div>",
                    asRoot { issue(markdown).wikifiedDescription })

            // In this wiki text, ||a||b|| gives header cells and |1|*2*| gives data cells with 2
            // in strong. One or two stars give list levels 0 and 1, and {code} gives a pre block.
            val wiki = newIssue("""{"summary":"w","description":"||a||b||\n|1|*2*|\n* x\n** y\n* w\n{code}\nz\n{code}","usesMarkdown":false}""")
            assertEquals("<div class=\"wiki text\"><table class=\"wiki-tbl\"><tr><th class=\"wiki-tbl-td\">a</th><th class=\"wiki-tbl-td\">b</th></tr>" +
                    "<tr><td class=\"wiki-tbl-td\">1</td><td class=\"wiki-tbl-td\"><strong>2</strong></td></tr></table>" +
                    "<ul class=\"wiki-list0\"><li>x<ul class=\"wiki-list1\"><li>y</li></ul></li><li>w</li></ul><pre class=\"wikicode\"><code>z</code></pre></div>",
                    asRoot { issue(wiki).wikifiedDescription })

            // A bracketed URL becomes a link with target _self, wrapped in a paragraph.
            val link = newIssue("""{"summary":"l","description":"[http://example.org]","usesMarkdown":false}""")
            assertEquals("<div class=\"wiki text\"><p><a href=\"http://example.org\" target=\"_self\">http://example.org</a></p></div>",
                    asRoot { issue(link).wikifiedDescription })
        } finally {
            server.stop()
        }
    }
}
