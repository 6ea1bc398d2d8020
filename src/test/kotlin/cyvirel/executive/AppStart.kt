/*
 * Starts the app under Robolectric with native graphics and reads its setup from system
 * properties. It then prints the shown activity's class name and screen text and saves a
 * screenshot. AppHost does the starting, rendering and text reading, and StubBackend supplies the
 * token.
 */
package cyvirel.executive

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command runs this (not a test: surefire picks it only by name): it starts the
 * app from its launcher, signed in as the seed user whose mobile is -Dapp.user if given, with the
 * optional deep link (-Dapp.link),
 * prints what the screen shows and writes it as a PNG (-Dapp.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val user = System.getProperty("app.user").orEmpty()
        // A blank or missing app.user starts signed out with a null token. Otherwise StubBackend
        // logs in that mobile for a fresh token, and a missing app.link passes null.
        val activity = AppHost.start(if (user.isEmpty()) null else StubBackend.token(user), System.getProperty("app.link"))
        val png = File(System.getProperty("app.png") ?: "target/screen.png")
        AppHost.writePng(activity, png)
        println("=== ${activity.javaClass.simpleName} ===")
        AppHost.screenText(activity).forEach(::println)
        println("=== screenshot: ${png.absolutePath} ===")
    }
}
