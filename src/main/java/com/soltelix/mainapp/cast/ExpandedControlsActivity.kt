package com.soltelix.mainapp.cast

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The full-screen controller of the cast media, named by CastOptionsProvider as the target of the
 * media notification and as the expanded controller.
 */
class ExpandedControlsActivity : ExpandedControllerActivity()
