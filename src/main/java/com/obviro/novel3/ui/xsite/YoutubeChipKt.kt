/*
 * Draws two pill-shaped, clickable text chips that switch between a filled look when selected and
 * a faint outlined look otherwise. YouColorChip takes an optional accent color that falls back to
 * the theme's onSurface, while YoutubeChip always uses onSurface and a light gray unselected
 * border. Both leave selection state to the caller, which must change `selected` in onclick for
 * the look to update.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun YouColorChip(selected : Boolean,text : String,modifier : Modifier=Modifier,color : Color?=null,onclick: ()->Unit){
    // A null color falls back to onSurface, so the text, the unselected border and the selected
    // fill all share one color.
    val textcolor=color?:MaterialTheme.colors.onSurface

    val backgroudcolor=if (selected) {
        // In light themes the selected fill is softened to 0.7 alpha; in dark themes it stays
        // fully opaque.
        textcolor.copy(alpha = if(MaterialTheme.colors.isLight) 0.7f else 1f )
    }else MaterialTheme.colors.background.copy(alpha = 0.05f)

    // With indication set to null there is no ripple, and the remembered interaction source keeps
    // one instance across recompositions.
    Surface(modifier = modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onclick() }),
        shape = CircleShape,
        color =backgroudcolor,
        contentColor = if (selected) MaterialTheme.colors.surface else textcolor,
        border = BorderStroke(
            1.dp,
            if (selected) {
                // The selected border uses the surface color, matching the selected text, so both
                // contrast with the filled background.
                MaterialTheme.colors.surface
            } else textcolor
        ),
    ) {
        Text(text = text,modifier= Modifier.padding(12.dp,8.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center)
    }
}

@Composable
fun YoutubeChip(selected : Boolean,text : String,modifier : Modifier=Modifier,onclick: ()->Unit){
    // The selected fill follows the same rule as YouColorChip, but is fixed to onSurface.
    val backgroudcolor=if (selected) {
        MaterialTheme.colors.onSurface.copy(alpha = if(MaterialTheme.colors.isLight) 0.7f else 1f )
    }else MaterialTheme.colors.background.copy(alpha = 0.05f)

    Surface(modifier = modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onclick() }),
        shape = CircleShape,
        color =backgroudcolor,
        contentColor = if (selected) MaterialTheme.colors.surface else MaterialTheme.colors.onSurface,
        border = BorderStroke(
            1.dp,
            if (selected) {
                MaterialTheme.colors.surface
            } else Color.LightGray
        ),
    ) {
        // Unlike YouColorChip, this text is not bold.
        Text(text = text,modifier= Modifier.padding(12.dp,8.dp),
            fontSize = 12.sp,
            textAlign = TextAlign.Center)
    }
}
