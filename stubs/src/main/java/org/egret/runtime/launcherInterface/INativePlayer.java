// Stand-in for the Egret native player's launcher interface: the player is served by no registry.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
