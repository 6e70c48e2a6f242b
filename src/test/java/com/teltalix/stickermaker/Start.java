/*
 * Finds the launch activity through the package manager instead of naming it, and builds it
 * through setup. Then it drains the main looper and walks the decor view depth first, printing the
 * text of each visible TextView.
 */
package com.teltalix.stickermaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: the launcher screen under Robolectric, printed as text (mvn -q test -Dtest=Start)
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves it null; SoLoader.init needs a real folder
        app.getApplicationInfo().nativeLibraryDir = app.getDataDir().getPath();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent's component names the class, which is loaded and checked to be an
        // Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Idling runs the posted work, so the printed views reflect the screen after that work has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view)
    {
        // A hidden view's whole subtree is skipped, even if its children are marked visible.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
