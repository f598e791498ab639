/*
 * Checks that launching reaches Python readiness, and that the backport helper builds record-style
 * text and a combined hash.
 */
package com.torravo

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensMainScreenWithPythonReady() {
        val main = Start.launch()
        assertTrue(main.findViewById<TextView>(R.id.tvOutput).text.contains("Python 环境已就绪"))
    }

    /**
     * Only its simple name is used, as the record name in the text.
     */
    private class Point

    @Test
    fun backportHelpersBuildRecordTextAndHash() {
        assertEquals("Point[x=1, y=null]", `UByte$$ExternalSyntheticBackport0`.m(arrayOf<Any?>(1, null), Point::class.java, "x;y"))
        assertEquals("Point[]", `UByte$$ExternalSyntheticBackport0`.m(arrayOf<Any?>(), Point::class.java, ""))
        // 1231 is Boolean.hashCode(true); each further value is folded in as h * 31 + its hash.
        assertEquals(((1231 * 31 + 2) * 31 + 3) * 31 + "a".hashCode(), `UByte$$ExternalSyntheticBackport0`.m(true, 2, 3, "a"))
    }
}
