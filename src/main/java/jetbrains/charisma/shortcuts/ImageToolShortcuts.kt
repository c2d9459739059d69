/*
 * Declares the image tool's keyboard shortcuts as named Spring beans, one IKeyStroke per tool
 * action. Each bean method passes two identifiers and a builder block to newKeyStroke, and the
 * bind blocks inside give the key combination. Most actions use ALT plus one letter. Removing the
 * selected drawing uses the Delete key, and Undo and Redo each add a Macintosh-specific binding.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The class and its bean methods are open because Kotlin makes them final by default, and Spring
 * subclasses configuration classes.
 */
@Configuration
open class ImageToolShortcuts {

    @Bean("imageToolCropShortcut")
    open fun imageToolCropShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Crop", "image-tool.crop") {
            bind {
                ALT + "C"
            }
        }
    }

    @Bean("imageToolBrushShortcut")
    open fun imageToolBrushShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Brush", "image-tool.brush") {
            bind {
                ALT + "B"
            }
        }
    }

    @Bean("imageToolScrollingShortcut")
    open fun imageToolScrollingShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Scrolling", "image-tool.move-image") {
            bind {
                ALT + "M"
            }
        }
    }

    @Bean("imageToolHighlightingShortcut")
    open fun imageToolHighlightingShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Highlighting", "image-tool.highlight") {
            bind {
                ALT + "H"
            }
        }
    }

    @Bean("imageToolTextShortcut")
    open fun imageToolTextShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Text", "image-tool.text") {
            bind {
                ALT + "T"
            }
        }
    }

    @Bean("imageToolBlurShortcut")
    open fun imageToolBlurShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Blur", "image-tool.blur") {
            bind {
                // B already belongs to the brush bean, so blur uses U. A repeated letter would
                // give two actions the same ALT chord.
                ALT + "U"
            }
        }
    }

    @Bean("imageToolClearShortcut")
    open fun imageToolClearShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Clear", "image-tool.clear") {
            bind {
                // C is taken by crop, so clear uses L.
                ALT + "L"
            }
        }
    }

    @Bean("imageToolRemoveSelectedDrawingShortcut")
    open fun imageToolRemoveSelectedDrawingShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_RemoveSelectedDrawing", "image-tool.remove-selected-drawing") {
            bind {
                // This is a bare key from KeyList with no modifier, unlike the ALT letter chords
                // above.
                KeyList.DELETE
            }
        }
    }

    @Bean("imageToolUndoShortcut")
    open fun imageToolUndoShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Undo", "image-tool.undo") {
            // Undo declares CMD + Z for UserOS.MACINTOSH and, in the bind block without an OS
            // argument, CTRL + Z.
            bind(UserOS.MACINTOSH) {
                CMD + "Z"
            }
            bind {
                CTRL + "Z"
            }
        }
    }

    @Bean("imageToolRedoShortcut")
    open fun imageToolRedoShortcut(): IKeyStroke {
        return newKeyStroke("ImageTool_Redo", "image-tool.redo") {
            bind(UserOS.MACINTOSH) {
                // Redo is the matching Undo chord with SHIFT added, in both bind blocks.
                CMD + SHIFT + "Z"
            }
            bind {
                CTRL + SHIFT + "Z"
            }
        }
    }
}
