/*
 * Holds one composable lambda, a back-arrow icon with no content description, kept in a singleton
 * so it is created only once.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

object BookExplorerLambdas {
  /**
   * A null contentDescription makes accessibility services treat this back arrow as decorative.
   */
  val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, null)
  }
}
