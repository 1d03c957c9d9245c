package autobackground.cutout.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class EraseActivity extends AppCompatActivity {
}
