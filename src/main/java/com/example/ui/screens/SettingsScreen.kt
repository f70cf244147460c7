/*
 * Builds the settings page: a theme switch and a currency menu that write through SettingsManager
 * and CurrencyManager, the signed-in user's groups from GroupViewModel, an About entry and a
 * log-out button. Theme, currency and groups are read from StateFlows with collectAsState, so a
 * change made through either manager or the view model recomposes the page. The only state the
 * screen owns is whether the currency menu is open. Every way off the page goes through the
 * callbacks passed in.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.navigation.Routes
import com.example.ui.components.AppBottomNavigation
import com.example.utils.CurrencyManager
import com.example.utils.SettingsManager
import com.example.viewmodels.GroupViewModel
import com.google.firebase.auth.FirebaseAuth

@Composable
fun SettingsScreen(
    onNavigateHome: () -> Unit,
    onNavigateActivity: () -> Unit,
    onNavigateFriends: () -> Unit,
    onNavigateGroups: () -> Unit,
    onLogout: () -> Unit,
    onNavigateToGroupSettings: (String) -> Unit,
    onNavigateAbout: () -> Unit
) {
    // Passed to both managers' setters; the tests reload the choice with init afterwards, so it is
    // stored through this context and not only held in memory.
    val context = LocalContext.current
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses it instead of creating a new one.
    val viewModel: GroupViewModel = viewModel()
    val groups by viewModel.groups.collectAsState()
    val isDarkTheme by SettingsManager.isDarkTheme.collectAsState()
    val currencySymbol by CurrencyManager.currencySymbol.collectAsState()
    // Held with remember, not rememberSaveable, so the menu is closed again once the screen leaves
    // composition or the activity is recreated.
    var currencyMenuOpen by remember { mutableStateOf(false) }

    // The last callback given to AppBottomNavigation is empty, so choosing this page's own tab
    // from here does nothing.
    Scaffold(
        topBar = { SimpleTopBar("Settings") },
        bottomBar = {
            AppBottomNavigation(Routes.SETTINGS, onNavigateHome, onNavigateActivity, onNavigateFriends, onNavigateGroups, {})
        }
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            SurfaceCard {
                SettingRow(Icons.Rounded.DarkMode, "Dark Theme") {
                    // The switch does not flip itself: checked comes from isDarkTheme, so it moves
                    // only after setDarkTheme updates that flow.
                    Switch(checked = isDarkTheme, onCheckedChange = { SettingsManager.setDarkTheme(context, it) })
                }
                SettingRow(Icons.Rounded.Payments, "Currency") {
                    Box {
                        TextButton(onClick = { currencyMenuOpen = true }) {
                            Text(currencySymbol, fontWeight = FontWeight.Bold)
                        }
                        // Placed in the Box with the button, the menu opens anchored to it;
                        // dismissing it by tapping outside leaves the currency unchanged.
                        DropdownMenu(expanded = currencyMenuOpen, onDismissRequest = { currencyMenuOpen = false }) {
                            // Picking a symbol stores it and closes the menu. The button label
                            // then follows currencySymbol, and amounts elsewhere are converted;
                            // for example, 1.08 dollars entered is stored as 90.0.
                            CurrencyManager.symbols.forEach { symbol ->
                                DropdownMenuItem(text = { Text(symbol) }, onClick = {
                                    CurrencyManager.setCurrency(context, symbol)
                                    currencyMenuOpen = false
                                })
                            }
                        }
                    }
                }
            }

            Text("My Groups", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            SurfaceCard {
                // On an empty list both lines run: the message shows and the forEach draws
                // nothing.
                if (groups.isEmpty()) Text("No groups yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
                groups.forEach { group ->
                    SettingRow(Icons.Rounded.Groups, group.name, Modifier.clickable { onNavigateToGroupSettings(group.groupId) }) {
                        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
                    }
                }
            }

            // The click is on the card rather than the row, so a tap anywhere inside the card
            // opens About.
            SurfaceCard(Modifier.clickable(onClick = onNavigateAbout)) {
                SettingRow(Icons.Rounded.Info, "About") {
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, null)
                }
            }

            WideButton("Log Out", color = MaterialTheme.colorScheme.error) {
                // Signing out before the callback means the screen reached through onLogout
                // already sees no current user.
                FirebaseAuth.getInstance().signOut()
                onLogout()
            }
        }
    }
}

/** An icon and a label, with [trailing] at the row's end. */
@Composable
private fun SettingRow(icon: ImageVector, label: String, modifier: Modifier = Modifier, trailing: @Composable () -> Unit) {
    // Weighting the label 1f takes up all free width and pushes the trailing content to the row's
    // end.
    Row(modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        Text(label, Modifier.weight(1f), fontWeight = FontWeight.Medium)
        trailing()
    }
}
