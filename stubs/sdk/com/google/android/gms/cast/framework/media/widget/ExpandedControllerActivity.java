// Stand-in for the Cast framework's ExpandedControllerActivity, the full-screen controller of the
// cast media. No remote playback is drawn here: it shows the title of what the current session has
// loaded and the receiver's name.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (media != null && media.getMetadata() != null) {
            title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE) + " - " + session.getDeviceName());
        }
        setContentView(title);
    }
}
