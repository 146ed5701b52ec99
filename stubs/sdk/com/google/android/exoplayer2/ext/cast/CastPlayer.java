// Stand-in for ExoPlayer's CastPlayer (com.google.android.exoplayer:extension-cast), because that
// extension is not served here and there is no cast device here: a Player with no cast session,
// so it holds no media and offers no commands.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer extends SimpleBasePlayer {
    public CastPlayer(CastContext castContext) {
        super(Looper.getMainLooper());
    }

    @Override
    protected State getState() {
        return new State.Builder()
                .setAvailableCommands(Player.Commands.EMPTY)
                .setPlaybackState(Player.STATE_IDLE)
                .build();
    }
}
