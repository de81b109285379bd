package com.brinedor.fotobeautyengine;

// Stand-in for the native beauty engine's GL watermark: the empty library draws nothing.
public class WaterMarkImp {

    public void setTexInfo(int textureId, int width, int height) {
    }

    public void setVideoSize(int width, int height) {
    }

    public void setPosition(WATERMARKPOSITION position, boolean mirrored) {
    }

    public void draw() {
    }
}
