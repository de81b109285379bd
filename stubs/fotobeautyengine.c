/* Stand-in for the native fotobeautyengine library: empty, so that System.loadLibrary finds it. */
