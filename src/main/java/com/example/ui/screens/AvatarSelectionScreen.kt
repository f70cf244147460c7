/*
 * Lets the signed-in user pick one of six fixed seed avatars, and also draws a stored avatar for
 * other screens. avatarSeeds and avatarColors are parallel lists: entry i of one pairs with entry
 * i of the other. Picking a seed writes an image address built from it to the user's document and
 * goes back. AvatarPlaceholder reverses that step: it takes the text after "seed=" in the stored
 * value and draws that seed's letter circle in its paired colour.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ActionRed
import com.example.ui.theme.PrimaryGreen
import com.example.ui.theme.SecondaryPurple
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

private val avatarSeeds = listOf("Felix", "Aneka", "Milo", "Luna", "Oscar", "Zoe")
/**
 * Must keep the same length and order as avatarSeeds, since the grid indexes it directly by each
 * seed's position.
 */
private val avatarColors = listOf(
    PrimaryGreen, SecondaryPurple, Color(0xFF3B82F6), Color(0xFFF59E0B), ActionRed, Color(0xFF14B8A6)
)

/** The avatar stored as [photo]: a chosen seed's circle, else the first letter of [name]. */
@Composable
internal fun AvatarPlaceholder(photo: String, name: String, size: Dp = 96.dp) {
    // If photo has no "seed=", substringAfter returns the whole string, which matches no seed, so
    // indexOf gives -1. Both getOrElse calls then fall back to the name (or "?" when blank) in the
    // theme's secondary colour. A value ending "seed=Milo" gives index 2, which draws "Milo" in
    // the third colour.
    val i = avatarSeeds.indexOf(photo.substringAfter("seed="))
    LetterAvatar(avatarSeeds.getOrElse(i) { name.ifBlank { "?" } }, size, avatarColors.getOrElse(i) { MaterialTheme.colorScheme.secondary })
}

@Composable
fun AvatarSelectionScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }

    fun choose(seed: String) {
        // Nothing is written when no user is signed in.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val url = "https://api.dicebear.com/9.x/micah/png?seed=$seed"
        // The write runs in the composition's scope, which is cancelled if the screen leaves
        // composition before it finishes.
        scope.launch {
            try {
                // The same keys AuthViewModel writes the avatar under.
                FirebaseFirestore.getInstance().collection("users").document(uid)
                    .update(mapOf("photo" to url, "photoUrl" to url, "profileImage" to url, "profilePhoto" to url)).await()
                // Goes back only after the update completes; on failure the screen stays open and
                // shows the message above the grid.
                onBack()
            } catch (e: Exception) {
                error = e.message ?: "Failed to update avatar"
            }
        }
    }

    Scaffold(topBar = { SimpleTopBar("Choose Avatar", onBack) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            LazyVerticalGrid(
                GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Six seeds in three fixed columns give two rows.
                itemsIndexed(avatarSeeds) { i, seed ->
                    Column(Modifier.clickable { choose(seed) }, horizontalAlignment = Alignment.CenterHorizontally) {
                        LetterAvatar(seed, 72.dp, avatarColors[i])
                        Text(seed)
                    }
                }
            }
        }
    }
}
