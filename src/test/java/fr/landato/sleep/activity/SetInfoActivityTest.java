/*
 * Runs SetInfoActivity under a French locale and checks the extras it passes to the next screen.
 * The default measures go on unchanged and metric, as decimal strings, and the country value
 * follows the list row that was picked.
 */
package fr.landato.sleep.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.landato.sleep.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetInfoActivityTest {

    @Test
    @Config(qualifiers = "fr")
    public void outsideEnglishTheMeasuresAreMetricAndGoOnAsShown() {
        SetInfoActivity activity = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_name)).setText("Anne");
        click(activity.findViewById(R.id.register_women));
        click(activity.findViewById(R.id.register_country));
        click(((RecyclerView) activity.dialog.findViewById(R.id.recycler_List)).getChildAt(1));
        click(activity.findViewById(R.id.register_next));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("160.0", next.getStringExtra("Height"));
        assertEquals("80.0", next.getStringExtra("Waist"));
        assertEquals("52.0", next.getStringExtra("Weight"));
        // The second row of the country dialog, index 1, is sent as Country 2.
        assertEquals(2, next.getIntExtra("Country", 0));
    }

    /**
     * Idles the main looper after each click, so work the click posts, such as opening the country
     * dialog, has run before the next step.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
