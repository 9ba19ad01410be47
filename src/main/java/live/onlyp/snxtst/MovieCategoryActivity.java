/*
 * Single-pane host that shows one category by putting a MovieCategoryFragment into its detail
 * container, with the category id and name taken from the intent.
 */
package live.onlyp.snxtst;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity showing a single movie category in a
 * {@link MovieCategoryFragment}, used when {@link MovieCategoriesActivity}
 * is not in two-pane mode.
 */
public class MovieCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_category);

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the one already added, and adding it again would stack a duplicate. A missing id extra
        // becomes 0.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(MovieCategoryFragment.ARG_CATEGORY_ID,
                    getIntent().getIntExtra(MovieCategoryFragment.ARG_CATEGORY_ID, 0));
            arguments.putString(MovieCategoryFragment.ARG_CATEGORY_NAME,
                    getIntent().getStringExtra(MovieCategoryFragment.ARG_CATEGORY_NAME));
            MovieCategoryFragment fragment = new MovieCategoryFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.movie_detail_container, fragment)
                    .commit();
        }
    }
}
