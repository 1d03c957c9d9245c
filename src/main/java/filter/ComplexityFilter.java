/*
 * Runs on the GPU, rounding each colour channel to the nearest of evenly spaced values while
 * keeping alpha unchanged.
 */
package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Lowers an image's complexity: each colour channel is rounded to a few steps, fewer at higher
 * levels, so small detail and noise merge into flat areas.
 */
public class ComplexityFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float steps;\n"
            + "void main() {\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(floor(color.rgb * steps + 0.5) / steps, color.a);\n"
            + "}";

    public ComplexityFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        setLevel(0);
    }

    /** Level 0 keeps 256 steps a channel; each level halves them, down to 2. */
    public void setLevel(int level) {
        // The uniform is one less than the value count: level 2 gives 256 >> 2 = 64, so steps is
        // 63, and a channel of 0.5 becomes floor(31.5 + 0.5) / 63 = 32/63.
        setFloat("steps", Math.max(2, 256 >> Math.max(0, level)) - 1);
    }
}
