/* Stand-in for Bukkit's PlayerTextures: only the skin. */
package org.bukkit.profile;

import java.net.URL;

public final class PlayerTextures {

    private final URL skin;

    PlayerTextures(URL skin) {
        this.skin = skin;
    }

    public URL getSkin() {
        return skin;
    }
}
