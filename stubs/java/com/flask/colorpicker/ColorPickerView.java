// Stand-in for the colour picker library com.flask.colorpicker (not served on Maven Central): the wheel types.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}
