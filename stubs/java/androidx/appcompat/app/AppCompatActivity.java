package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for androidx.appcompat.app.AppCompatActivity (not served): the app only casts to it,
 * so it is a FragmentActivity with nothing added.
 */
public class AppCompatActivity extends FragmentActivity {
}
