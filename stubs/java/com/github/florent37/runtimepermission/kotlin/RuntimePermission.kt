// Stand-in for the RuntimePermission library's Kotlin askPermission (not served): asks for the
// permissions not yet granted through a small headless fragment, and runs the block once all are
// granted; nothing happens on refusal.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: () -> Unit) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        acceptedblock()
        return
    }
    val request = PermissionRequestFragment()
    request.permissions = missing.toTypedArray()
    request.acceptedBlock = acceptedblock
    supportFragmentManager.beginTransaction().add(request, PermissionRequestFragment.TAG).commitAllowingStateLoss()
}

fun Fragment.askPermission(vararg permissions: String, acceptedblock: () -> Unit) {
    activity?.askPermission(*permissions, acceptedblock = acceptedblock)
}

/** Requests the permissions once it is added, and removes itself when the answer comes. */
internal class PermissionRequestFragment : Fragment() {
    var permissions: Array<String>? = null
    var acceptedBlock: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wanted = permissions
        if (wanted == null) {
            // Re-created by the system without its block: nothing left to do.
            removeSelf()
        } else {
            requestPermissions(wanted, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val block = acceptedBlock
        removeSelf()
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            block?.invoke()
        }
    }

    private fun removeSelf() {
        acceptedBlock = null
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "RuntimePermissionRequest"
        const val REQUEST_CODE = 23
    }
}
