// Stand-in for Chaquopy's PyObject: a module of the app, or the str() of a call's result.
package com.chaquo.python

class PyObject internal constructor(private val module: String, private val value: String?) {

    /**
     * Always returns a string-holding PyObject; Chaquopy returns null for a None result.
     */
    fun callAttr(key: String, vararg args: Any?): PyObject = PyObject(module, Python.call(module, key, args))

    override fun toString() = value ?: "<module '$module'>"
}
