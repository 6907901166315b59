/*
 * Being an object, one instance serves every chip that uses it.
 */
package com.obviro.novel3.ui.xsite

/** 主题标签的空点击回调。 */
internal object NoOpClick : Function0<Unit> {
    override fun invoke() {}
}
