/*
 * A scene: its number, a hidden flag, a 32-byte padded name and its devices.
 */
package com.landelia.support;

import java.util.ArrayList;

public class Scene {
    public int n_scene;
    public boolean hidden;
    public byte[] name = new byte[32];
    public ArrayList<SceneDevice> devices = new ArrayList<>();
}
