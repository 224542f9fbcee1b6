// Stand-in for the Cast framework's OptionsProvider: the app's class named in the manifest meta-data
// OPTIONS_PROVIDER_CLASS_NAME, which CastContext reads when it starts.
package com.google.android.gms.cast.framework;

import android.content.Context;
import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
