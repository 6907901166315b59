/*
 * Holds the small loading spinner as one composable lambda, built once in a singleton.
 * renderLoadingIndicator in XuiKit draws it by invoking this value and ignores the style it is
 * passed.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

object GlideImageLambdas {
  /**
   * A fixed 20 by 20 dp ring at half opacity. The 2dp stroke keeps it thin at this size.
   */
  val circularProgressLambda: @Composable () -> Unit = {
    CircularProgressIndicator(
            modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
                    .alpha(0.5f),
            strokeWidth = 2.dp
    )
  }
}
