package com.velrotor.reader.fragments

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.VolatileResources
import javax.inject.Inject

/** Injection target of GenericComponent; no screen of the app shows it. */
class DebugSettingsFragment : Fragment() {

    @Inject
    lateinit var res: VolatileResources

    @Inject
    lateinit var appPrefs: AppPrefs

    @Inject
    lateinit var authenticateManager: AuthenticateManager
}
