/*
 * Holds a title text, a back-arrow icon with no description and four RowScope button labels as
 * composable lambdas, each built once in this singleton.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

object ProfileLambdas {
  /**
   * Has no receiver, so it fits any plain composable slot, such as a title.
   */
  val profileTitleLambda: @Composable () -> Unit = {
    Text(text = "小說詳情")
  }

  /**
   * This matches the null-described ArrowBack icons in the BookExplorer and SiteExplorer objects.
   */
  val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, null)
  }

  /**
   * These RowScope labels are shaped for Material Button content slots.
   */
  val searchTextLambda: @Composable RowScope.() -> Unit = {
    Text(text = "小說名搜尋")
  }

  val browseWebTextLambda: @Composable RowScope.() -> Unit = {
    Text(text = "瀏覽網頁")
  }

  val removeSourceTextLambda: @Composable RowScope.() -> Unit = {
    Text(text = "移除當前來源")
  }

  val replaceSourceTextLambda: @Composable RowScope.() -> Unit = {
    Text(text = "換源")
  }
}
