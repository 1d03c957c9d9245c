// Stand-in for GPUImage's filter base class: GPUImage renders with OpenGL ES, which no host here
// has, so a filter only keeps its shaders and uniform values; nothing runs them.
package jp.co.cyberagent.android.gpuimage.filter;

import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final Map<String, Float> uniforms = new HashMap<>();

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Keyed by uniform name here; the library's setFloat takes a GL location.
     */
    protected void setFloat(String uniform, float value) {
        uniforms.put(uniform, value);
    }
}
