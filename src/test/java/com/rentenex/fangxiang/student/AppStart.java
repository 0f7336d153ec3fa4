package com.rentenex.fangxiang.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentenex.fangxiang.student.activity.MainActivity;
import com.rentenex.fangxiang.student.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start (README): runs the backend replacement on 127.0.0.1, points the app at it and runs the
 * app in Robolectric from its launcher. Prints the activity that shows and saves target/start.png.
 * Run by name only (mvn test -Dtest=AppStart): its name is not of the form the test run picks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("fangxiang.server", server.url());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("showing: " + activity.getClass().getSimpleName() + ", then " + next);
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView city = activity.findViewById(R.id.city_tv);
        System.out.println("showing: " + activity.getClass().getSimpleName() + ", city: " + city.getText());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        server.stop();
    }
}
