// Stand-in for Chaquopy's Python (com.chaquo.python), whose native runtime can't run on the JVM.
// Each call runs the app's own module from src/main/python in the machine's python3, one process
// per call, and hands back str() of the result; a Python error comes back as a PyException.
package com.chaquo.python

import com.chaquo.python.android.AndroidPlatform
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class PyException(message: String) : RuntimeException(message)

class Python private constructor() {

    /** Imports the module, as Chaquopy does, so a missing module throws here. */
    fun getModule(name: String): PyObject {
        call(name, null, emptyArray())
        return PyObject(name, null)
    }

    companion object {
        private const val PYTHON_PATH = "src/main/python"
        private val DRIVER = """
import importlib, json, sys, traceback
req = json.load(sys.stdin)
try:
    module = importlib.import_module(req["module"])
    res = {"value": str(getattr(module, req["fn"])(*req["args"]))} if "fn" in req else {}
except BaseException:
    res = {"error": traceback.format_exc()}
with open(sys.argv[1], "w", encoding="utf-8") as f:
    json.dump(res, f)
"""
        @Volatile private var instance: Python? = null

        @JvmStatic fun isStarted() = instance != null

        /**
         * The platform argument is ignored here, whereas Chaquopy's start uses it to set up the
         * runtime.
         */
        @JvmStatic @Synchronized fun start(platform: AndroidPlatform) {
            check(instance == null) { "Python already started" }
            instance = Python()
        }

        @JvmStatic fun getInstance(): Python = instance ?: throw IllegalStateException("Python is not started")

        /**
         * Each call starts a fresh python3 process, so module globals set by one call are gone by
         * the next, unlike Chaquopy, which keeps one interpreter alive for the whole app.
         */
        internal fun call(module: String, fn: String?, args: Array<out Any?>): String? {
            val result = File.createTempFile("python", ".json")
            try {
                val builder = ProcessBuilder("python3", "-c", DRIVER, result.path).redirectErrorStream(true)
                builder.environment()["PYTHONPATH"] = File(PYTHON_PATH).absolutePath
                builder.environment()["PYTHONIOENCODING"] = "utf-8"
                val process = builder.start()
                val request = JSONObject().put("module", module).put("fn", fn).put("args", JSONArray(args))
                process.outputStream.use { it.write(request.toString().toByteArray()) }
                val printed = process.inputStream.readBytes().toString(Charsets.UTF_8)
                process.waitFor()
                val text = result.readText()
                if (text.isEmpty()) throw PyException(printed)
                val answer = JSONObject(text)
                if (answer.has("error")) throw PyException(answer.getString("error"))
                return if (answer.has("value")) answer.getString("value") else null
            } finally {
                result.delete()
            }
        }
    }
}
