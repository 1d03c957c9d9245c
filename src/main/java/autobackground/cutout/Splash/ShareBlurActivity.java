package autobackground.cutout.Splash;

import androidx.appcompat.app.AppCompatActivity;

public class ShareBlurActivity extends AppCompatActivity {
}
