/*
 * Holds the site explorer's slot contents as composable lambdas built once. They are a back arrow,
 * which siteExplorerActions in XuiKit uses as its IconButton content, an up arrow, a drawer text
 * in ColumnScope and a category list label.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.sharp.KeyboardArrowUp
import androidx.compose.runtime.Composable

object SiteExplorerLambdas {
  val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, null)
  }

  /**
   * This icon uses the Sharp style, unlike the Filled back arrow above it.
   */
  val keyboardArrowUpIconLambda: @Composable () -> Unit = {
    Icon(Icons.Sharp.KeyboardArrowUp, "")
  }

  /**
   * The ColumnScope receiver lets it fill a slot laid out as a column, such as a drawer's content.
   */
  val drawerContentLambda: @Composable ColumnScope.() -> Unit = {
    Text(text = "DrawerContent()")
  }

  /**
   * It has no receiver scope, so it fits any plain composable slot, unlike the ColumnScope lambda
   * above.
   */
  val categoryListTextLambda: @Composable () -> Unit = {
    Text("分類列表")
  }
}
