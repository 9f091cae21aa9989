/*
 * Plugs the module into a React Native app: the package list asks it for modules, and it returns
 * one new GalriDexModule on the given context and no view managers.
 */
package com.galridex

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * What an app adds to its React Native package list: it creates the GalriDex module.
 */
class GalriDexPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(GalriDexModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
