package com.brinedor.fotobeautyengine;

// Stand-in for the native beauty engine's watermark corner enum.
public enum WATERMARKPOSITION {
    POSITION_RIGHTTOP
}
