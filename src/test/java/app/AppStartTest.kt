/*
 * A single screenshot test: it drives the real launch through AppStarter, collects the texts of
 * shown views, and renders the decor view with native graphics.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start, as README shows it: SplashCNSDActivity opens MainCNSDActivity, whose Home tab is
 * filled from the battery. Prints the visible texts and saves the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @Test
    fun splashOpensMainScreenFilledFromTheBattery() {
        AppStarter.battery(level = 76)
        val main = AppStarter.startMain().get()
        val root = main.window.decorView
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("Visible texts: $texts")
        assertTrue(texts.contains("76%"))
        assertTrue(texts.contains("良好"))

        // w360dp-h640dp at xhdpi (density 2) makes the decor view about 720 × 1280 px, and the
        // bitmap takes that size; NATIVE mode makes draw() produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run, and mkdirs does nothing
        // when the directory exists.
        File("target").mkdirs()
        FileOutputStream("target/main-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/main-screen.png")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // A view that is not shown is skipped with all of its children, so hidden tabs add no
        // text.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
