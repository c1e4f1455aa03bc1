/*
 * Starts the app's launcher activity and records what it looks like, asserting nothing. It
 * resolves the launcher entry through the PackageManager and builds the activity with the same
 * intent. It then pumps the main looper for about a second and draws the decor view into a bitmap
 * that is saved as a PNG. Last, it prints a tree produced by the recursive dump method, one line
 * per view.
 */
package com.mivorio.dev711525.app770883;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: resolves the launcher activity from the
 * manifest, builds it, prints its view tree and writes target/launch.png.
 * Named outside surefire's test patterns; run it with  mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the resolution to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        String name = launcher.activityInfo.name;
        // The intent is made explicit so the built activity receives the same MAIN/LAUNCHER intent
        // a launcher would send.
        main.setClassName(context, name);
        // asSubclass throws a ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        // Thumbnails load off the main thread: give them a moment to arrive.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms is about one second. Each idle runs whatever the background
            // loads have posted back to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. createBitmap throws if either side
        // is 0, so layout must already have run, as setup() makes it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Maven's basedir property anchors the path. Without it the working directory is used, and
        // the target folder must already exist or the stream fails to open.
        File png = new File(System.getProperty("basedir", "."), "target/launch.png");
        OutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder tree = new StringBuilder("launched " + name + " (title \"" + activity.getTitle() + "\")\n");
        dump(root, "", tree);
        System.out.print(tree);
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + png);
    }

    /**
     * Writes views depth first, indenting two spaces per level. A line reads like "TextView #title
     * [0,0 200x50] \"Rye\"", where left and top are relative to the parent.
     */
    private static void dump(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that do not come from resources, such as
            // generated ones.
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
            .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        // INVISIBLE and GONE are both shown as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            out.append(" hidden");
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
