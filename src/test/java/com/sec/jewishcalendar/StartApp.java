/*
 * Starts the main calendar activity and prints a text picture of what the screen shows. The
 * picture has the navigation row, the seven weekday headers, the 42 day boxes in rows of seven
 * with letter marks, and the info line. It then draws the window into a bitmap and saves it as a
 * PNG.
 */
package com.sec.jewishcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches JewishCalendarView under Robolectric from the app's own
 * manifest on a phone-sized screen, prints what its screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        JewishCalendarView activity = Robolectric.buildActivity(JewishCalendarView.class).setup().get();
        StringBuilder screen = new StringBuilder();
        screen.append(text(activity, R.id.next_year)).append(' ').append(text(activity, R.id.next_month)).append("   ")
                .append(text(activity, R.id.year)).append(' ').append(text(activity, R.id.month)).append("   ")
                .append(text(activity, R.id.prev_month)).append(' ').append(text(activity, R.id.prev_year)).append('\n');
        // Relies on the weekday header ids w1 onward, and the day box ids d1 onward, being
        // consecutive.
        for (int i = 0; i < 7; i++)
            screen.append(String.format("%-9s", text(activity, R.id.w1 + i)));
        screen.append('\n');
        // 42 boxes make six weeks; a hidden box prints nothing, but a line still ends after every
        // seventh index, so a row can come out short.
        for (int i = 0; i < 42; i++) {
            Button box = (Button) activity.findViewById(R.id.d1 + i);
            if (box.getVisibility() == View.VISIBLE)
                screen.append(String.format("%-9s", box.getText() + mark(activity, box)));
            if (i % 7 == 6)
                screen.append('\n');
        }
        screen.append(text(activity, R.id.info)).append('\n');
        screen.append("(T today, S selected, E has events, H holiday or special day, ~ other month)\n");
        System.out.println(screen);

        View root = activity.getWindow().getDecorView();
        // The class-level native graphics mode makes this draw produce real pixels rather than a
        // blank bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(JewishCalendarView activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String mark(JewishCalendarView activity, Button box) {
        // The box's marks come from the name of the drawable it was created from: a name starting
        // with today gives T, one containing selected gives S, and one ending in _event gives E.
        int background = shadowOf(box.getBackground()).getCreatedFromResId();
        String name = activity.getResources().getResourceEntryName(background);
        String mark = (name.startsWith("today") ? "T" : "") + (name.contains("selected") ? "S" : "")
                + (name.endsWith("_event") ? "E" : "");
        // The other-month number color gives ~, and any color other than the three plain weekday,
        // Sunday and Saturday colors counts as a holiday or special day.
        int color = box.getCurrentTextColor();
        if (color == activity.getResources().getColor(R.color.month_other_month_day_number))
            mark += "~";
        else if (color != activity.getResources().getColor(R.color.month_day_number)
                && color != activity.getResources().getColor(R.color.month_sunday_number)
                && color != activity.getResources().getColor(R.color.month_saturday_number))
            mark += "H";
        // A box with no marks gets no suffix, otherwise for example "(TS)".
        return mark.isEmpty() ? "" : "(" + mark + ")";
    }
}
