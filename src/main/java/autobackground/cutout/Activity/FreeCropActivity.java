package autobackground.cutout.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class FreeCropActivity extends AppCompatActivity {
}
