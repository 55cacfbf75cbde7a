/*
 * Starts an embedded Jetty HTTP server on port 8080 that exposes the app's internal files
 * directory under /data and its cache directory under /cache, both with directory listings turned
 * on. Each directory gets a ResourceHandler wrapped in a path-prefixed ContextHandler, and the
 * collection of both contexts becomes the server's handler. After start, it converts the Wi-Fi IP
 * address to dotted form only to log the two reachable URLs. Any exception during setup is printed
 * and swallowed, so run() always returns normally.
 */
package com.qualavan.lifelapse

import android.content.Context
import android.net.wifi.WifiManager
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import org.eclipse.jetty.server.Handler
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.handler.ContextHandler
import org.eclipse.jetty.server.handler.ContextHandlerCollection
import org.eclipse.jetty.server.handler.ResourceHandler
import org.eclipse.jetty.util.resource.Resource
import timber.log.Timber

internal class JettyServerRunnable(private val application: MainApplication) : Runnable {

    override fun run() {
        try {
            val dataServer = ResourceHandler().apply {
                isDirectoriesListed = true
                baseResource = Resource.newResource(application.baseContext.filesDir)
            }
            val dataContext = ContextHandler("/data").apply {
                handler = dataServer
            }
            val cacheServer = ResourceHandler().apply {
                isDirectoriesListed = true
                baseResource = Resource.newResource(application.baseContext.cacheDir)
            }
            val cacheContext = ContextHandler("/cache").apply {
                handler = cacheServer
            }
            val contexts = ContextHandlerCollection().apply {
                handlers = arrayOf<Handler>(dataContext, cacheContext)
            }
            val jetty = Server(8080).apply {
                handler = contexts
            }
            // The server is started before the address lookup, so a failure while reading Wi-Fi
            // info leaves the server running and only skips the log lines.
            jetty.start()

            val wifiManager = this.application.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val bytes = ByteArray(4)
            for (i in 0..3) {
                // The int keeps the first octet in its lowest byte, so shifting by 0, 8, 16, 24
                // yields octets in order, e.g. 0x0101A8C0 gives C0, A8, 01, 01, which is
                // 192.168.1.1.
                bytes[i] = (0xff and (wifiManager.connectionInfo.ipAddress shr i * 8)).toByte()
            }
            val ipAddress = (InetAddress.getByAddress(bytes) as Inet4Address).hostAddress

            Timber.d("JettyServer - Start server to http://$ipAddress:8080/data")
            Timber.d("JettyServer - Start server to http://$ipAddress:8080/cache")
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
