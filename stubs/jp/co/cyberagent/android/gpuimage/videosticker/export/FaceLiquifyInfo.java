package jp.co.cyberagent.android.gpuimage.videosticker.export;

// Stand-in for the camera engine's liquify setting of one face part.
public class FaceLiquifyInfo {

    public enum LiquifyType {
        Liquify_STRETCH, Liquify_BULGE, Liquify_PINCH, Liquify_SWIRL
    }

    public enum LiquifyFacePart {
        Liquify_Face_EYES, Liquify_Face_NOSE, Liquify_Face_MOUSE, Liquify_Face_CHEEK, Liquify_Face_CHIN,
        LIQUIFY_FACE_FOREHEAD
    }

    // a: type, b: face part, c: strength as a share of the face width (0.001 or less: the part's own size),
    // g, h: centre (right centre in i, j for eyes and cheeks), k: radius over the incoming height.
    public LiquifyType a;
    public LiquifyFacePart b;
    public float c;
    public float g;
    public float h;
    public float i;
    public float j;
    public float k;
}
