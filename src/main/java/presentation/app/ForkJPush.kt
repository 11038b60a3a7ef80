/*
 * Holds a false enable flag, an empty-token getter and an empty init.
 */
package presentation.app

class ForkJPush {
    companion object {
        const val isJPEnabled = false

        fun getTokenNow(): String {
            return ""
        }

        fun init() {
        }
    }
}
