// Stands in for the popup library XPopup's popup status enum (obfuscated as l.o.b.d.e), not served.
package l.o.b.d

/** Where a popup is in its show/dismiss cycle. */
enum class e {
    Show, Showing, Dismiss, Dismissing
}
