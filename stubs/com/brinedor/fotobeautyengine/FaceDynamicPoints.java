package com.brinedor.fotobeautyengine;

// Stand-in for the native beauty engine's tracked face: landmark points and part widths in frame pixels.
public class FaceDynamicPoints {

    public static class Point {
        private final float x;
        private final float y;

        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public static class Rect {
        private final float width;

        Rect(float width) {
            this.width = width;
        }

        public float getWidth() {
            return width;
        }
    }

    // x, y pairs: left eye, right eye, left cheek, right cheek, nose tip, mouth, chin, forehead.
    private final float[] points;
    // Widths: face, left eye, lips.
    private final float[] widths;

    public FaceDynamicPoints(float[] points, float[] widths) {
        this.points = points;
        this.widths = widths;
    }

    private Point point(int i) {
        return new Point(points[2 * i], points[2 * i + 1]);
    }

    public Point getLeftEye() { return point(0); }
    public Point getRightEye() { return point(1); }
    public Point getLeftCheek() { return point(2); }
    public Point getRightCheek() { return point(3); }
    public Point getNoseTip() { return point(4); }
    public Point getMouth() { return point(5); }
    public Point getChin() { return point(6); }
    public Point getForehead() { return point(7); }
    public Rect getFaceRect() { return new Rect(widths[0]); }
    public Rect getLeftEyeRect() { return new Rect(widths[1]); }
    public Rect getLipRect() { return new Rect(widths[2]); }
}
