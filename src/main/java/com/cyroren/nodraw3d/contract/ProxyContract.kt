/*
 * Declares the refresh callback and optional activity view a component uses to reach its host.
 */
package com.cyroren.nodraw3d.contract

interface ProxyContract {

    interface ProxyCallbacks {
        val refreshCallback: () -> Unit
        val activityView: MainContract.MainView?
    }
}
