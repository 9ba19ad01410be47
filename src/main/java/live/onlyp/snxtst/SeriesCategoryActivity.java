/*
 * Single-pane host that shows one category's series by copying the "category_id" and
 * "category_name" extras into a SeriesCategoryFragment.
 */
package live.onlyp.snxtst;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SeriesCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_category);

        // On re-creation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate. A missing id arrives as 0.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt("category_id", getIntent().getIntExtra("category_id",0));
            arguments.putString("category_name", getIntent().getStringExtra("category_name"));
            SeriesCategoryFragment fragment = new SeriesCategoryFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.movie_detail_container, fragment)
                    .commit();
        }
    }
}
