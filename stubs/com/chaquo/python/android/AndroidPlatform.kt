// Stand-in for Chaquopy's AndroidPlatform: the stand-in Python needs nothing from the app's context.
package com.chaquo.python.android

import android.content.Context

/**
 * The context is ignored, unlike Chaquopy's AndroidPlatform.
 */
class AndroidPlatform(context: Context)
