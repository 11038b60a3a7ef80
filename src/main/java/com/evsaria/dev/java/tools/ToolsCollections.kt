/*
 * Helpers for copying, slicing, joining, filtering and resizing arrays, byte arrays and
 * ArrayLists. Most array helpers return a freshly built array and leave the input untouched, while
 * sort and the list form of removeIf change the list in place. The inline reified forms need the
 * element type at runtime for arrayOfNulls. Positions and sizes are not checked, so bad values
 * fail with the array's own index exception.
 */
package com.evsaria.dev.java.tools

object ToolsCollections {

    fun <K> sort(list: ArrayList<K>, comparator: (K, K) -> Number) {
        list.sortWith(Comparator { o1, o2 ->
            // Reduce the comparator's numeric result to its sign
            val result = comparator(o1, o2)
            if (result.toLong() == 0L && result.toDouble() == 0.0) 0 else if (result.toLong() > 0L || result.toDouble() > 0.0) 1 else -1
        })
    }

    inline fun <reified K> merge(vararg arrays: Array<K>): Array<K> {
        val list = ArrayList<K>()
        for (array in arrays) for (a in array) list.add(a)
        return list.toTypedArray()
    }

    fun subarray(array: ByteArray, start: Int, size: Int): ByteArray {
        val result = ByteArray(size)
        // Source positions run from start to start + size - 1, so that end must lie inside the
        // array.
        for (i in 0 until size) result[i] = array[i + start]
        return result
    }

    inline fun <reified K> subarray(array: Array<K>, start: Int, size: Int): Array<K?> {
        val result = arrayOfNulls<K>(size)
        for (i in 0 until size) result[i] = array[i + start]
        return result
    }

    fun <K> indexOf(list: ArrayList<K>, predicate: (K) -> Boolean): Int {
        for (i in list.indices) if (predicate(list[i])) return i
        return -1
    }

    inline fun <reified K> removeIf(array: Array<K>, predicate: (K) -> Boolean): Array<K?> {
        var result = array
        var i = 0
        while (i < result.size) {
            // A match is removed by copying into a new array one shorter, skipping position i.
            if (predicate(result[i])) {
                val newArray = arrayOfNulls<K>(result.size - 1)
                var offset = 0
                for (i1 in 0 until newArray.size) {
                    if (i1 == i) offset++
                    newArray[i1] = result[i1 + offset]
                }
                result = newArray as Array<K>
                // Stepping back makes the loop test position i again, now holding the next
                // element: for [a, b, b] dropping b, both b's are caught at index 1.
                i--
            }
            i++
        }
        return result as Array<K?>
    }

    fun <K> removeIf(list: ArrayList<K>, predicate: (K) -> Boolean) {
        var i = 0
        while (i < list.size) {
            if (predicate(list[i])) {
                list.removeAt(i)
                // Same step back as the array form, since removeAt shifts the next element into i.
                i--
            }
            i++
        }
    }

    fun combine(list: List<ByteArray>): ByteArray {
        return combine(*list.toTypedArray())
    }

    fun combine(vararg list: ByteArray): ByteArray {
        var size = 0
        for (b in list) size += b.size
        val result = ByteArray(size)
        var i = 0
        for (b in list)
            for (byte in b) {
                result[i] = byte
                i++
            }
        return result
    }

    fun cut(array: ByteArray, offset: Int, size: Int): ByteArray {
        val result = ByteArray(size)
        // Behaves like subarray for bytes, with the loop counting over source positions instead.
        for (i in offset until offset + size) {
            result[i - offset] = array[i]
        }
        return result
    }

    fun <K> random(array: ArrayList<K>): K {
        return array[ToolsMath.randomInt(0, array.size - 1)]
    }

    fun <K> random(array: Array<K>): K {
        return array[ToolsMath.randomInt(0, array.size - 1)]
    }

    inline fun <reified K> expand(array: Array<K>, size: Int, filler: K): Array<K?> {
        val result = arrayOfNulls<K>(size)
        for (i in 0 until size) {
            // Elements past the target size are dropped and missing ones take the filler: [1, 2,
            // 3] at size 5 gives [1, 2, 3, f, f].
            result[i] = if (array.size > i) array[i] else filler
        }
        return result
    }

    inline fun <reified K> copy(array: Array<out K?>): Array<K?> {
        val result = arrayOfNulls<K>(array.size)
        for (i in result.indices) result[i] = array[i]
        return result
    }

    fun <K> copy(array: ArrayList<K>): ArrayList<K> {
        val result = ArrayList<K>()
        for (a in array) result.add(a)
        return result
    }

    inline fun <reified K> remove(index: Int, array: Array<K>): Array<K?> {
        val result = arrayOfNulls<K>(array.size - 1)
        var offset = 0
        for (i in result.indices) {
            // From the removed index on, each slot reads one position further: removing 1 from [a,
            // b, c] gives [a, c].
            if (i == index) offset++
            result[i] = array[i + offset]
        }
        return result
    }

    inline fun <reified K> removeItem(item: K?, array: Array<K>): Array<K?> {
        var size = 0
        for (a in array) if (a == item) size++
        val result = arrayOfNulls<K>(array.size - size)
        var offset = 0
        for (i in result.indices) {
            // The while loop skips whole runs of matches: [x, a, x, x, b] without x gives [a, b].
            while (array[i + offset] == item) offset++
            result[i] = array[i + offset]
        }
        return result
    }

    inline fun <reified K> add(value: K, array: Array<K?>): Array<K?> {
        val result = arrayOfNulls<K>(array.size + 1)
        // The value is placed only at the one new last slot.
        for (i in result.indices) result[i] = if (i == array.size) value else array[i]
        return result
    }

}
