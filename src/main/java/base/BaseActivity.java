package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class BaseActivity extends AppCompatActivity {

    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
