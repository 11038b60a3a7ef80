package com.evsaria.dev.java.tools

import kotlin.random.Random

object ToolsMath {

    /**
     * Both bounds are included: randomInt(0, 2) gives 0, 1 or 2.
     */
    fun randomInt(min: Int, max: Int): Int {
        return Random.nextInt(min, max + 1)
    }

}
