/*
 * Starts MainActivity at once with no transition animation and then finishes, so this screen never
 * stays in the back stack.
 */
package com.torravo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. 立即跳转到主界面
        // 不延时，不搞花哨的动画。
        startActivity(Intent(this, MainActivity::class.java))

        // 2. 去除默认转场动画
        overridePendingTransition(0, 0)

        // 3. 销毁自己
        finish()
    }
}
