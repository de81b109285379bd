/*
 * Compiles and links two shaders into one program and forwards lookups; release always zeroes the
 * handle.
 */
package unnamed;

import android.opengl.GLES20;

// Stand-in for the engine's shader program helper (GL calls are no-ops under Robolectric).
public class GlShaderProgram {

    private int program;

    public GlShaderProgram(String vertexShader, String fragmentShader) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public void release(boolean deleteProgram) {
        if (deleteProgram) {
            GLES20.glDeleteProgram(program);
        }
        program = 0;
    }
}
