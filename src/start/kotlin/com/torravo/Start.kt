/*
 * Runs the app under Robolectric from its launcher intent, and serves as the shared harness for
 * the tests. device() must come first, because it sets the shared storage root and denies
 * all-files access before the application is used. launch() builds SplashActivity, builds
 * MainActivity from the intent the splash started, and spins the main looper through idleUntil
 * until the output panel shows the ready line. main() runs start() through JUnit and turns the
 * result into the exit code.
 */
package com.torravo

import android.app.AppOpsManager
import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import io.github.rosemoe.sora.widget.CodeEditor
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import kotlin.system.exitProcess

/**
 * The app's start, with Robolectric as its Android: launches SplashActivity with the launcher
 * intent, follows it into MainActivity, runs the main looper until Python is ready and prints the
 * main screen. Run it with `mvn -q test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val main = launch()
        val menu = main.findViewById<MaterialToolbar>(R.id.toolbar).menu
        // An item with an action view shows that view's TextView text; otherwise the item's title
        // is printed.
        val items = (0 until menu.size()).map { (menu.getItem(it).actionView as? TextView)?.text ?: menu.getItem(it).title }
        println(main.javaClass.simpleName)
        println("toolbar: ${items.joinToString("  ")}")
        println("path: ${main.findViewById<TextView>(R.id.tvPath).text}")
        println("editor:\n" + main.findViewById<CodeEditor>(R.id.editor).text.toString().lines().take(5).joinToString("\n"))
        println("output:\n${main.findViewById<TextView>(R.id.tvOutput).text}")
    }

    companion object {
        /**
         * Android's part: a device with shared storage where the fresh install has no all-files
         * access, the launcher intent, and the activity SplashActivity starts.
         */
        fun launch(): MainActivity {
            val context = device()
            // Throws if the manifest declares no launcher activity for the package.
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            // Robolectric records the intent SplashActivity started but does not start it, so
            // MainActivity is built from that intent here.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            val output = main.findViewById<TextView>(R.id.tvOutput)
            idleUntil { output.text.contains("Python 环境已就绪") }
            return main
        }

        fun device(): Application {
            // One folder serves as both the external storage root and the public-directory root,
            // so Download/我爱Python resolves inside it.
            val storage = ShadowEnvironment.addExternalDir("emulated").toPath()
            ShadowEnvironment.setExternalStorageDirectory(storage)
            ShadowEnvironment.setExternalStoragePublicDirectory(storage)
            val context = RuntimeEnvironment.getApplication()
            // Denying the op makes every launch behave like a fresh install without all-files
            // access; MainScreenTest expects the settings request that follows.
            shadowOf(context.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, AppOpsManager.MODE_ERRORED)
            return context
        }

        /** Runs the main looper, as Android does, until the condition holds. */
        fun idleUntil(condition: () -> Boolean) {
            // A 30 second limit; once it passes, check throws IllegalStateException with "timed
            // out".
            val deadline = System.currentTimeMillis() + 30_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                // The sleep gives background work, such as Python start-up, time between rounds of
                // queued main-thread tasks.
                Thread.sleep(20)
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit status is 0 only when every test passed; each failure's trace is printed
            // first.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
