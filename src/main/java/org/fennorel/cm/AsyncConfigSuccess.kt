/*
 * Success callback passing the response body string to Reporter.handleConfig.
 */
package org.fennorel.cm

import unnamed.Reporter

internal object AsyncConfigSuccess : (String) -> Unit {
    override fun invoke(it: String) {
        Reporter.getInstance().handleConfig(it)
    }
}
