/*
 * Defines composable lambdas once at top level for the reset-password screen, so the same
 * instances can be passed as slot content instead of building new lambdas each time. Each lambda
 * only emits a fixed icon or text and holds no state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * singleton lambdas for the reset password screen
 */
internal val resetSentIcon = @Composable {
        // A null content description means accessibility services skip this icon.
        Icon(
            modifier = Modifier.size(48.dp),
            imageVector = Icons.Rounded.CheckCircle,
            contentDescription = null,
            tint = Color(0xFF4CAF50)
        )
    }
internal val resetSentTitle = @Composable {
        Text("Password Reset Email Sent", textAlign = TextAlign.Center)
    }
internal val resetSentText = @Composable {
        Text(
            "Password reset email sent successfully. If you don't see it in your Inbox, please check your Spam/Junk folder.",
            textAlign = TextAlign.Center
        )
    }
/**
 * The RowScope receiver lets this lambda be passed where a row-scoped content lambda is expected.
 */
internal val okButtonLabel: @Composable RowScope.() -> Unit = {
                        Text("OK", fontWeight = FontWeight.Bold)
                    }
/**
 * Emits no UI, so a slot given this lambda shows nothing.
 */
internal val emptyTitle = @Composable {}
internal val backArrowIcon = @Composable {
                        // Unlike the other icons here, this one has a spoken description.
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back")
                }
internal val emailLabel = @Composable { Text("Email") }
internal val emailIcon = @Composable { Icon(Icons.Rounded.Email, null) }
/**
 * Also row-scoped, like the OK label.
 */
internal val sendResetLinkLabel: @Composable RowScope.() -> Unit = {
                    Text("Send Reset Link", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
