/*
 * Tracks whether several dangerous permissions are granted and publishes each as a
 * Flowable<Boolean>. Every processor starts at false and is refreshed by asking PermissionChecker
 * again at construction, each time any activity in the application starts, and whenever the caller
 * reports a permission request result. Subscribers get the latest value at once and then only
 * changes. After shutdown removes the lifecycle callback, only onRequestPermissionsResult triggers
 * new checks.
 */
package com.lanvino.common.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

class PermissionsObservable(private val application: Application,
                            private val permissionChecker: PermissionChecker) {
    /**
     * BehaviorProcessor replays its latest value to each new subscriber, so false is seen until
     * the first check. toSerialized lets onNext be called from different threads without
     * overlapping emissions.
     */
    private val readContactsProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val writeContactsProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val recordAudioProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val accessFineLocationProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val writeExternalStorageProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()

    /**
     * Each read of the getter builds a new filtered Flowable. Repeated checks with the same result
     * are dropped, but a new subscriber still gets the current value first.
     */
    val readContacts: Flowable<Boolean> get() = readContactsProcessor.distinctUntilChanged()
    val writeContacts: Flowable<Boolean> get() = writeContactsProcessor.distinctUntilChanged()
    val recordAudio: Flowable<Boolean> get() = recordAudioProcessor.distinctUntilChanged()
    val accessFineLocation: Flowable<Boolean> get() = accessFineLocationProcessor.distinctUntilChanged()
    val writeExternalStorage: Flowable<Boolean> get() = writeExternalStorageProcessor.distinctUntilChanged()

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            checkAllDangerousPermissions()
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        // The Application keeps this callback, and so this instance, until shutdown unregisters
        // it.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // Replaces the false defaults right away, before any activity start.
        checkAllDangerousPermissions()
    }

    fun shutdown() {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    fun onRequestPermissionsResult() {
        checkAllDangerousPermissions()
    }

    private fun checkAllDangerousPermissions() {
        readContactsProcessor.onNext(permissionChecker.isPermissionGranted(Manifest.permission.READ_CONTACTS))
        writeContactsProcessor.onNext(permissionChecker.isPermissionGranted(Manifest.permission.WRITE_CONTACTS))
        recordAudioProcessor.onNext(permissionChecker.isPermissionGranted(Manifest.permission.RECORD_AUDIO))
        accessFineLocationProcessor.onNext(permissionChecker.isPermissionGranted(Permission.AccessFineLocation))
        writeExternalStorageProcessor.onNext(permissionChecker.writeExternalStorage)
    }
}
