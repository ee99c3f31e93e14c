/*
 * Reports internet access, either as a one-off check of the active network or as a flow that
 * follows changes to the default network.
 */
package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkObserver(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Returns false when there is no active network or it lacks the internet capability, because
     * the null from the safe call is not equal to true.
     */
    fun isCurrentlyOnline(): Boolean = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /**
     * Each collector registers its own callback, which awaitClose unregisters when collection
     * ends, and nothing is emitted until the callback fires.
     */
    val isOnline: Flow<Boolean> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            override fun onLost(network: Network) { trySend(false) }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }
}
