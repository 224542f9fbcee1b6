// Stand-in for the Cast framework's ExpandedControllerActivity, the full-screen controller of the
// cast media, which the app's ExpandedControlsActivity extends. No remote playback is drawn here.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {}
