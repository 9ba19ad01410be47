/*
 * Shows the series categories from the local database and opens the chosen category's series. The
 * series open in a side pane when the layout contains movie_detail_container, or in
 * SeriesCategoryActivity otherwise. In two-pane mode the first category opens automatically at
 * start. A search button replaces the pane with a SearchFragment set to "series". The category id
 * and name travel as "category_id" and "category_name" in both fragment arguments and intent
 * extras.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.SeriesCategory;

public class SeriesCategoriesActivity extends AppCompatActivity {

    int activeCategoryIndex;

    SeriesCategory activeCategory;

    /**
     * Whether or not the activity is in two-pane mode, i.e. the layout
     * has a detail container.
     */
    private boolean mTwoPane;
    List<SeriesCategory> seriesCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_categories);

        // Two-pane mode is decided only by whether the inflated layout contains the detail
        // container.
        if (findViewById(R.id.movie_detail_container) != null) {
            mTwoPane = true;
        }

        LinearLayout searchButton = findViewById(R.id.search_side_button);
        // Builds the fragment arguments directly rather than through newInstance. The "series"
        // value makes doSearch query series instead of movies.
        searchButton.setOnClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putString(SearchFragment.MEDIA_TYPE, "series");
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.movie_detail_container, fragment)
                    .commit();
        });

        RecyclerView recyclerView = findViewById(R.id.movie_list);
        setupRecyclerView(recyclerView);
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {

        // Categories are loaded synchronously on the main thread before the list is shown.
        seriesCategories = DatabaseClient
                .getInstance(this)
                .getAppDatabase()
                .seriesCategoryDao()
                .getAll();
        // With no categories, nothing is preselected and the list shows empty.
        if (!seriesCategories.isEmpty()) {
            activeCategoryIndex = 0;
            SeriesCategory activeCat = seriesCategories.get(0);
            // Preselection happens only in two-pane mode; in single-pane mode no activity is
            // launched until the user taps a category.
            if (mTwoPane) {
                Bundle arguments = new Bundle();
                arguments.putInt("category_id", activeCat.getCategoryId());
                arguments.putString("category_name", activeCat.getName());
                SeriesCategoryFragment fragment = new SeriesCategoryFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.movie_detail_container, fragment)
                        .commit();
            }
        }

        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(this, seriesCategories, mTwoPane));
    }

    public static class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final SeriesCategoriesActivity mParentActivity;
        private final List<SeriesCategory> mValues;
        private final boolean mTwoPane;
        /**
         * One listener is shared by all rows. Each row's category is read from the view tag that
         * onBindViewHolder sets, so the tag and the listener must be set together.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SeriesCategory item = (SeriesCategory) view.getTag();
                Log.d("IPTVsnxtst", "Clicked " + item.getId());
                // Two-pane mode swaps the side fragment in place. Single-pane mode starts
                // SeriesCategoryActivity with the same two values as intent extras.
                if (mTwoPane) {
                    Bundle arguments = new Bundle();
                    arguments.putInt("category_id", item.getCategoryId());
                    arguments.putString("category_name", item.getName());
                    SeriesCategoryFragment fragment = new SeriesCategoryFragment();
                    fragment.setArguments(arguments);
                    mParentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.movie_detail_container, fragment)
                            .commit();
                } else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, SeriesCategoryActivity.class);
                    intent.putExtra("category_id", item.getCategoryId());
                    intent.putExtra("category_name", item.getName());

                    context.startActivity(intent);
                }
            }
        };

        /**
         * Keeps the parent activity so two-pane clicks can reach its fragment manager.
         */
        SimpleItemRecyclerViewAdapter(SeriesCategoriesActivity parent,
                                      List<SeriesCategory> items,
                                      boolean twoPane) {
            mValues = items;
            mParentActivity = parent;
            mTwoPane = twoPane;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.moviecategories_itemlist, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.categoryNameView.setText(mValues.get(position).getName());

            // The tag is replaced on every bind, so a recycled row always reports the category
            // currently shown.
            holder.itemView.setTag(mValues.get(position));
            holder.itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView categoryNameView;

            ViewHolder(View view) {
                super(view);
                categoryNameView = view.findViewById(R.id.categoryName);
            }
        }
    }
}
