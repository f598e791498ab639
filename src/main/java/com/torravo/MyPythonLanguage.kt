/*
 * Wraps a TextMate language and forwards each editor hook overridden here to it, except
 * completion, which it answers from a fixed list of Python words. requireAutoComplete scans left
 * from the caret to find the word being typed. It then publishes one item for each list entry that
 * starts with that word, ignoring case. The wrapped TextMate instance keeps ownership of analysis,
 * indentation, formatting and cleanup.
 */
package com.torravo

import android.os.Bundle
import io.github.rosemoe.sora.lang.Language
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager
import io.github.rosemoe.sora.lang.completion.CompletionPublisher
import io.github.rosemoe.sora.lang.completion.SimpleCompletionItem
import io.github.rosemoe.sora.lang.format.Formatter
import io.github.rosemoe.sora.lang.smartEnter.NewlineHandler
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage
import io.github.rosemoe.sora.text.CharPosition
import io.github.rosemoe.sora.text.ContentReference
import io.github.rosemoe.sora.widget.SymbolPairMatch

// ==========================================
// 1. 定义词库
// ==========================================
val pythonKeywordDict = listOf(
    "requests", "json", "urllib3", "socket",
    "os", "sys", "time", "print", "len", "range", // 核心
    "def", "class", "import", "from", "return", // 流程
    "if", "else", "for", "while", "try", "except" // 逻辑
)

// ==========================================
// 2. 创建补全器类，其余功能委托给 TextMate
// ==========================================
class MyPythonLanguage(private val textMateLanguage: TextMateLanguage) : Language {

    // These forwarders return the wrapped instance's own objects, so the editor shares its
    // analyzer, formatter and symbol pairs instead of getting separate ones.
    override fun getAnalyzeManager(): AnalyzeManager = textMateLanguage.analyzeManager
    override fun getInterruptionLevel() = textMateLanguage.interruptionLevel
    override fun getSymbolPairs(): SymbolPairMatch = textMateLanguage.symbolPairs
    override fun getFormatter(): Formatter = textMateLanguage.formatter
    override fun useTab() = textMateLanguage.useTab()
    override fun destroy() = textMateLanguage.destroy()
    override fun getIndentAdvance(
        content: ContentReference,
        line: Int,
        column: Int
    ): Int {
        // 1. 调用 TextMate 默认的缩进计算
        // 2. 将计算结果直接返回给编辑器
        return textMateLanguage.getIndentAdvance(content, line, column)
    }
    override fun getNewlineHandlers(): Array<NewlineHandler> = textMateLanguage.newlineHandlers

    override fun requireAutoComplete(
        content: ContentReference,
        position: CharPosition,
        publisher: CompletionPublisher,
        extraArguments: Bundle
    ) {
        // 自己定义词的边界：字母、数字、下划线都算“同一个词”，其他字符（包括“.”）会断开。

        val lineText = content.getLine(position.line)
        // Starts at the caret column; the loop below moves it left for as long as it sits on
        // letters, digits or underscores.
        var start = position.column

        // 往回倒退，寻找这个词的真正开头
        while (start > 0) {
            // Reading start - 1 stays in range because the loop stops at column 0.
            val c = lineText[start - 1]
            if (c.isLetterOrDigit() || c == '_') {
                start--
            } else {
                break
            }
        }

        // Example: in the line "x = pri" with the caret at column 7, start stops at 4 because of
        // the space, giving "pri".
        val currentWord = lineText.substring(start, position.column)

        // An empty word publishes nothing, so typing after a space or a dot, or at column 0, does
        // not list the whole dictionary.
        if (currentWord.isNotEmpty()) {
            // Each match becomes a separate item in the list's order; for example, "re" matches
            // only "requests" and "return".
            pythonKeywordDict.forEach { keyword ->
                // 1. 匹配逻辑（忽略大小写的前缀匹配）：
                if (keyword.startsWith(currentWord, ignoreCase = true)) {

                    // 2. 计算要被替换的前缀长度
                    val prefixLen = position.column - start

                    // 3. 创建补全项
                    val item = SimpleCompletionItem(keyword, prefixLen, keyword)
                    item.desc("Python")

                    // Because the item carries prefixLen, accepting it replaces the typed prefix,
                    // so typing "PRI" ends as "print" rather than "PRIprint".
                    publisher.addItem(item)
                }
            }
        }
    }

}
