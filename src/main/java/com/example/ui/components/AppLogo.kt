/*
 * Shows the logo drawable centred in a box, whose size and placement come from the caller's
 * modifier.
 */
package com.example.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.R

/**
 * Reusable application logo component.
 */
@Composable
fun AppLogo(
    modifier: Modifier = Modifier,
    contentDescription: String = "App Logo",
    fallbackTint: Color = Color.Unspecified
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Fills 80% of the box each way and Fit keeps the aspect ratio, so a 100dp box draws the
        // logo within an 80dp square, leaving 10dp on each side.
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(0.8f),
            contentScale = ContentScale.Fit
        )
    }
}
