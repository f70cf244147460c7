package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.utils.CurrencyManager
import com.example.utils.SettingsManager

/**
 * The start: loads the stored settings, then shows the theme around the navigation graph.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SettingsManager.init(this)
        CurrencyManager.init(this)
        setContent(content = MainActivityContent.themedNavigationGraph)
    }
}
