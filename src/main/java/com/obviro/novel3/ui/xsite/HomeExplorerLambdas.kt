/*
 * Collects the home explorer's fixed slot contents as composable lambdas: two book-list tabs built
 * from Tab values, two catalog screens, an add-site label, an overflow icon and five short button
 * labels. The BoxScope lambdas go through the lower-case wrappers in XuiKit, which forward
 * unchanged to the screen composables. The RowScope ones only emit Text.
 */
package com.obviro.novel3.ui.xsite

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import unnamed.Tab

/**
 * Object-level vals are built once, so every caller reuses the same lambda instances.
 */
object HomeExplorerLambdas {
  /**
   * Uses the same Tab type "3" as bookListTabLambda. Only the category differs, 5 versus 7.
   */
  val rankingTabLambda: @Composable BoxScope.() -> Unit = {
    bookListHomeScreen(
            item = Tab(
            type = "3",
            category = 5L
    )
    )
  }

  /**
   * Takes all of bookCatalogHomeScreen's defaults. boxLambdaAlt passes null and 1 instead.
   */
  val boxLambdaDefault: @Composable BoxScope.() -> Unit = {
    bookCatalogHomeScreen(
    )
  }

  /**
   * Same Tab type as rankingTabLambda, with category 7. The Tab is built anew each time the lambda
   * runs.
   */
  val bookListTabLambda: @Composable BoxScope.() -> Unit = {
    bookListHomeScreen(
            item = Tab(
            type = "3",
            category = 7L
    )
    )
  }

  /**
   * The arguments are positional: null goes to the VmExplorer parameter and 1 to tid, following
   * the bookCatalogHomeScreen signature in XuiKit.
   */
  val boxLambdaAlt: @Composable BoxScope.() -> Unit = {
    bookCatalogHomeScreen(
            null, 1
    )
  }

  /**
   * Takes no receiver, so it can fill any plain composable slot, unlike the RowScope labels below.
   */
  val plusNewSiteTextLambda: @Composable () -> Unit = {
    Box(modifier = Modifier.padding(10.dp))
    {
      // The box adds 10dp and the text adds 4dp, so the label sits 14dp in from each edge.
      Text(
              text = "+新增網站", modifier = Modifier.padding(4.dp), color = Color.Red,
              fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
      )
    }
  }

  val moreVertIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, "")
  }

  /**
   * The RowScope receiver lets these labels fill Material Button content slots directly.
   */
  val pinTopTextLambda: @Composable RowScope.() -> Unit = {
    Text("置頂")
  }

  val deleteTextLambda: @Composable RowScope.() -> Unit = {
    Text("刪除")
  }

  val moveUpTextLambda: @Composable RowScope.() -> Unit = {
    Text("上移")
  }

  val moveDownTextLambda: @Composable RowScope.() -> Unit = {
    Text("下移")
  }

  val cancelTextLambda: @Composable RowScope.() -> Unit = {
    Text("取消")
  }
}
