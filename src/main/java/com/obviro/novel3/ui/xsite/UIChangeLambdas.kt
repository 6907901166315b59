/*
 * Holds one composable lambda, a close icon, as a singleton value so every use shares the same
 * instance.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

object UIChangeLambdas {
  /**
   * A null contentDescription makes accessibility services treat this close icon as decorative.
   */
  val closeIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = null)
  }
}
