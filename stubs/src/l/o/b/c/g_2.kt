// Stands in for the popup library XPopup's popup options (obfuscated as l.o.b.c.g_2), not served.
package l.o.b.c

/** Options a popup is shown with. */
class g_2 {
    /** Back press dismisses the popup. */
    var a = true
    /** A tap outside the content dismisses the popup. */
    var b = true
    /** The screen behind the popup is dimmed. */
    var c = true
    /** Dismissing drops these options, so the popup cannot be shown again. */
    var o = false
    /** The popup is added to the activity's content view instead of a Dialog of its own. */
    var L = false
}
