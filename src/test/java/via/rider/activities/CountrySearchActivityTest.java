/*
 * Checks the sign-up country picker. An Intent carrying the caller's Country under
 * original.country.extra puts that country first in the list. Typing a search narrows the list,
 * and tapping the single match sets RESULT_OK with the chosen Country under
 * result.selected.country.extra.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import via.rider.model.Country;
import viavan.rider.R;

/** The sign-up country picker: caller's country first, typed text narrows, a tap returns the country. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountrySearchActivityTest {

    @Test
    public void typedNameNarrowsTheListAndTapReturnsTheCountry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountrySearchActivity.class)
                .putExtra("original.country.extra", new Country("FR", "+33", 0));
        // Only create() runs, which is enough here for the list to be filled from the extra.
        CountrySearchActivity activity = Robolectric.buildActivity(CountrySearchActivity.class, intent).create().get();
        ListView list = activity.findViewById(R.id.lvCountries);
        assertEquals("France (+33)", list.getAdapter().getItem(0));

        ((EditText) activity.findViewById(R.id.etCountrySearch)).setText("german");
        // The text "german" leaves exactly one entry, checked below by its ISO code DE and phone
        // code +49.
        assertEquals(1, list.getAdapter().getCount());
        Shadows.shadowOf(list).performItemClick(0);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Country chosen = (Country) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("result.selected.country.extra");
        assertEquals("DE", chosen.getIso());
        assertEquals("+49", chosen.getPhoneCode());
    }
}
