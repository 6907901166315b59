/*
 * Holds the overflow icon that XuiMenu in XuiKit passes as its IconButton content, built once as a
 * singleton value.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable

object XuiLambdas {
  /**
   * Icons.Default refers to the same set as the Icons.Filled used in the other singletons.
   */
  val moreVertIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.MoreVert, "")
  }
}
