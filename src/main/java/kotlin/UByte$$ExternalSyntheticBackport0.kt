/*
 * Combines values into hash codes with the multiply-by-31 pattern, and formats a record-style
 * string from a class's simple name, ';'-separated field names and a parallel value array. The
 * methods share no state.
 */
package kotlin

import java.util.Objects

object `UByte$$ExternalSyntheticBackport0` {
    @JvmStatic
    fun m(i: Int, o: Any?): Int {
        // A null o adds 0, so m(2, null) yields 62.
        return i * 31 + Objects.hashCode(o)
    }

    @JvmStatic
    fun m(z: Boolean, i: Int, i2: Int, o: Any?): Int {
        // Each step multiplies the running total by 31 before adding, and Int overflow simply
        // wraps.
        return ((z.hashCode() * 31 + i) * 31 + i2) * 31 + Objects.hashCode(o)
    }

    @JvmStatic
    fun m(z: Boolean, o: Any?, o2: Any?, o3: Any?, o4: Any?, o5: Any?, o6: Any?): Int {
        return (((((z.hashCode() * 31 + Objects.hashCode(o)) * 31 + Objects.hashCode(
            o2
        )) * 31 + Objects.hashCode(o3)) * 31 + Objects.hashCode(o4)) * 31 + Objects.hashCode(
            o5
        )) * 31 + Objects.hashCode(o6)
    }

    // Builds "SimpleName[name1=value1, name2=value2]" from ';'-separated field names
    @JvmStatic
    fun m(values: Array<Any?>, recordClass: Class<*>, str: String): String {
        // An empty name string gives no fields, so the result is just "Name[]".
        val fieldNames: Array<String> = if (str.length == 0) {
            arrayOf<String>()
        } else {
            // Java's String.split drops trailing empty strings
            str.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
        }
        val sb = StringBuilder()
        sb.append(recordClass.getSimpleName()).append("[")
        for (i in fieldNames.indices) {
            // values needs at least one entry per name or indexing throws, and extra entries are
            // ignored; names "a;b" with [1, 2] give "P[a=1, b=2]".
            sb.append(fieldNames[i]).append("=").append(values[i])
            if (i != fieldNames.size - 1) {
                sb.append(", ")
            }
        }
        sb.append("]")
        return sb.toString()
    }
}
