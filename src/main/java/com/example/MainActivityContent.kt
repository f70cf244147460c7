/*
 * Builds the app's Compose navigation graph and a themed wrapper around it. One NavController,
 * created inside navigationGraph, is captured by every screen's callback lambdas. Screens
 * therefore never touch navigation directly: they call lambdas that push a route, pop the back
 * stack, or push while trimming the stack with popUpTo. Routes with arguments read groupId and
 * expenseId from the back stack entry and fall back to an empty string. themedNavigationGraph
 * collects the dark-theme flag from SettingsManager and passes navigationGraph as the theme's
 * content, so the theme recomposes whenever that setting changes.
 */
package com.example

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import com.example.navigation.Routes
import com.example.ui.screens.AboutScreen
import com.example.ui.screens.ActivityScreen
import com.example.ui.screens.AddExpenseScreen
import com.example.ui.screens.AvatarSelectionScreen
import com.example.ui.screens.CreateGroupScreen
import com.example.ui.screens.FriendsScreen
import com.example.ui.screens.GroupDetailScreen
import com.example.ui.screens.GroupSettingsScreen
import com.example.ui.screens.GroupsScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.JoinGroupScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.NotificationCenterScreen
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ResetPasswordScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.SignUpScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.ThemeMyApplication
import com.example.utils.SettingsManager
import com.google.firebase.auth.FirebaseAuth

/**
 * Holds the two composable lambdas as internal values, so other code in the module can host the
 * graph either with or without the theme.
 */
public object MainActivityContent {

  // Navigation graph of the app, starting at the splash screen
  internal val navigationGraph: @Composable () -> Unit = {
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = "splash"
    ) {
      composable(route = "splash") {
        // The next route depends on whether FirebaseAuth reports a signed-in user at the moment
        // the splash screen finishes. Popping splash inclusively leaves the chosen screen as the
        // root, so back never returns to the splash.
        SplashScreen(onNavigateNext = {
          val currentUser = FirebaseAuth.getInstance().currentUser
          val nextRoute = if (currentUser != null) "home" else "login"
          navController.navigate(nextRoute) {
            popUpTo("splash") { inclusive = true }
          }
        })
      }
      composable(route = "login") {
        LoginScreen(onLoginSuccess = {
          navController.navigate("home") {
            // Login is removed together with the push, so pressing back on home leaves the app
            // instead of reopening the login form.
            popUpTo("login") { inclusive = true }
          }
        }, onNavigateSignUp = {
          navController.navigate("signup")
        }, onNavigateResetPassword = {
          navController.navigate("reset_password")
        })
      }
      composable(route = "signup") {
        SignUpScreen(onSignUpSuccess = {
          navController.navigate("home") {
            // Signup is pushed on top of login, so the stack is login, signup. Popping up to login
            // inclusively clears both entries, and home becomes the only one.
            popUpTo("login") { inclusive = true }
          }
        }, onNavigateLogin = {
          // Returns to the login screen
          navController.popBackStack()
        })
      }
      composable(route = "reset_password") {
        ResetPasswordScreen(onBack = { navController.popBackStack() })
      }
      composable(route = "create_group") {
        CreateGroupScreen(onNavigateBack = {
          navController.popBackStack()
        }, onNavigateToGroup = { groupId ->
          navController.navigate(Routes.groupDetail(groupId)) {
            // The non-inclusive pop keeps home and drops create_group, so back from the new
            // group's detail returns to home rather than to the creation form.
            popUpTo("home")
          }
        })
      }
      composable(route = "home") {
        // None of these pushes pops anything, so each destination opened from home sits above it,
        // and back returns to home.
        HomeScreen(onNavigateToGroups = {
          navController.navigate("groups")
        }, onNavigateToFriends = {
          navController.navigate("friends")
        }, onNavigateToCreateGroup = {
          navController.navigate("create_group")
        }, onNavigateToActivity = {
          navController.navigate("activity")
        }, onNavigateToSettings = {
          navController.navigate("settings")
        }, onNavigateToProfile = {
          navController.navigate("profile")
        }, onNavigateToNotifications = {
          navController.navigate("notifications")
        }, onNavigateToGroupDetail = { groupId ->
          navController.navigate(Routes.groupDetail(groupId))
        })
      }
      composable(route = "groups") {
        // Groups, settings, friends and activity reach each other and home by plain navigate. Each
        // switch adds a new entry, so back retraces the order of the switches. For example, home,
        // groups, friends, back ends on groups.
        GroupsScreen(onNavigateToHome = {
          navController.navigate("home")
        }, onNavigateToActivity = {
          navController.navigate("activity")
        }, onNavigateToFriends = {
          navController.navigate("friends")
        }, onNavigateToSettings = {
          navController.navigate("settings")
        }, onNavigateToProfile = {
          navController.navigate("profile")
        }, onNavigateToCreateGroup = {
          navController.navigate("create_group")
        }, onGroupSelected = { groupId ->
          navController.navigate(Routes.groupDetail(groupId))
        })
      }
      composable(route = "settings") {
        SettingsScreen(onNavigateHome = {
          navController.navigate("home")
        }, onNavigateActivity = {
          navController.navigate("activity")
        }, onNavigateFriends = {
          navController.navigate("friends")
        }, onNavigateGroups = {
          navController.navigate("groups")
        }, onLogout = {
          navController.navigate("login") {
            // Everything from home upward is cleared. After a normal login the stack is home,
            // settings, which leaves login as the only entry.
            popUpTo("home") { inclusive = true }
          }
        }, onNavigateToGroupSettings = { groupId ->
          navController.navigate(Routes.groupSettings(groupId)) {
            // Home stays and settings is dropped, so back from the group settings returns to home.
            popUpTo("home")
          }
        }, onNavigateAbout = {
          navController.navigate("about")
        })
      }
      composable(route = "about") {
        AboutScreen(
            onBack = { navController.popBackStack() }
        )
      }
      composable(route = "notifications") {
        NotificationCenterScreen(onBack = { navController.popBackStack() })
      }
      composable(route = "avatar_selection") {
        AvatarSelectionScreen(onBack = { navController.popBackStack() })
      }
      // Avatar selection is pushed above profile, and its back pop returns there.
      composable(route = "profile") {
        ProfileScreen(onBack = { navController.popBackStack() }, onNavigateToAvatarSelection = {
          navController.navigate("avatar_selection")
        })
      }
      // The same destination opens from the deep link scheme. The link's groupId query parameter
      // fills the {groupId} path argument.
      composable(
          route = "join_group/{groupId}",
          deepLinks = listOf(navDeepLink {
            uriPattern = "neosplit://join?groupId={groupId}"
          })
      ) { backStackEntry ->
        val id = backStackEntry.arguments?.getString("groupId") ?: ""
        // Popping home inclusively and pushing it again replaces the existing home with a fresh
        // entry. This drops the join screen and anything stacked above the old home.
        JoinGroupScreen(groupId = id, onNavigateHome = {
          navController.navigate("home") {
            popUpTo("home") { inclusive = true }
          }
        }, onNavigateToGroup = { gId ->
          navController.navigate(Routes.groupDetail(gId)) {
            // Keeps home below the group detail, so back from the joined group lands on home.
            popUpTo("home")
          }
        })
      }
      composable(route = "group/{groupId}") {
        // The id comes from the {groupId} path segment. If it is absent, the screen gets an empty
        // string.
        GroupDetailScreen(groupId = it.arguments?.getString("groupId") ?: "", onNavigateBack = {
          navController.popBackStack()
        }, onNavigateToSettings = { gId ->
          navController.navigate(Routes.groupSettings(gId))
        }, onNavigateToAddExpense = { gId ->
          navController.navigate(Routes.addExpense(gId))
        }, onNavigateToEditExpense = { gId, expenseId ->
          navController.navigate(Routes.editExpense(gId, expenseId))
        })
      }
      composable(route = "group_settings/{groupId}") {
        GroupSettingsScreen(groupId = it.arguments?.getString("groupId") ?: "", onNavigateBack = {
          navController.popBackStack()
        }, onNavigateHome = {
          navController.navigate("home") {
            // Same pattern as the join screen: home is recreated as the only remaining entry,
            // which discards the settings and group screens above it.
            popUpTo("home") { inclusive = true }
          }
        })
      }
      composable(route = "add_expense/{groupId}") {
        // One screen serves two routes. This add route passes expenseId as null, while the edit
        // route below passes a String.
        AddExpenseScreen(groupId = it.arguments?.getString("groupId") ?: "", expenseId = null,
            onNavigateBack = {
          navController.popBackStack()
        })
      }
      composable(route = "edit_expense/{groupId}/{expenseId}") {
        // The expense id falls back to an empty string, not null, when the argument is missing.
        // The edit route therefore never sends the null value that the add route uses.
        AddExpenseScreen(groupId = it.arguments?.getString("groupId") ?: "", expenseId =
              it.arguments?.getString("expenseId") ?: "", onNavigateBack = {
          navController.popBackStack()
        })
      }
      // Friends and activity get the same tab lambdas as groups, minus create-group and group
      // selection, so they push the same routes onto the stack.
      composable(route = "friends") {
        FriendsScreen(onNavigateToHome = {
          navController.navigate("home")
        }, onNavigateToActivity = {
          navController.navigate("activity")
        }, onNavigateToGroups = {
          navController.navigate("groups")
        }, onNavigateToSettings = {
          navController.navigate("settings")
        }, onNavigateToProfile = {
          navController.navigate("profile")
        })
      }
      composable(route = "activity") {
        ActivityScreen(onNavigateToHome = {
          navController.navigate("home")
        }, onNavigateToFriends = {
          navController.navigate("friends")
        }, onNavigateToGroups = {
          navController.navigate("groups")
        }, onNavigateToSettings = {
          navController.navigate("settings")
        }, onNavigateToProfile = {
          navController.navigate("profile")
        })
      }
    }
  }

  // Wraps the navigation graph in the theme selected in the settings
  internal val themedNavigationGraph: @Composable () -> Unit = {
    val isDarkTheme by SettingsManager.isDarkTheme.collectAsState()
    ThemeMyApplication(darkTheme = isDarkTheme, content =
          navigationGraph)
  }
}
