/*
 * Small string helpers marked JvmStatic, so Java callers can call them without going through
 * INSTANCE.
 */
package app.common

/**
 * String building for the mode dialog texts and the one-entry maps of request bodies.
 */
object CommonUtils {

    /** A builder that starts with s, for join to continue. */
    @JvmStatic
    fun prefix(s: String): StringBuilder = StringBuilder(s)

    /** The parts one after another; a null part adds nothing. */
    @JvmStatic
    fun join(vararg parts: CharSequence?): String {
        val sb = StringBuilder()
        for (part in parts) {
            if (part != null) sb.append(part)
        }
        return sb.toString()
    }

    @JvmStatic
    fun newHashMap(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)
}
