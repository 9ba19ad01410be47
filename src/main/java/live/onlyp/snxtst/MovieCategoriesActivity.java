/*
 * Lists the movie categories from the local database in a RecyclerView and opens the chosen one.
 * Whether the inflated layout contains the detail container decides between two modes. In two-pane
 * mode, the first category is shown at start and each click swaps a MovieCategoryFragment into the
 * container. In single-pane mode, a click starts MovieCategoryActivity with the same id and name
 * arguments. A side search button puts a SearchFragment set to the movie media type into the same
 * container.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.MovieCategory;

/**
 * An activity representing a list of movie categories. When the layout
 * has no detail container, touching an item leads to a
 * {@link MovieCategoryActivity}; otherwise the list and the category
 * details are shown side-by-side.
 */
public class MovieCategoriesActivity extends AppCompatActivity {

    /**
     * Whether or not the activity is in two-pane mode, i.e. the layout
     * contains the detail container.
     */
    private boolean mTwoPane;
    /**
     * Filled once in setupRecyclerView. The adapter is given this same list instance.
     */
    List<MovieCategory> movieCategories;
    /**
     * Set to 0 only when at least one category exists. That first category is the one opened at
     * start in two-pane mode.
     */
    int activeCategoryIndex;
    MovieCategory activeCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_categories);

        // Two-pane mode depends only on which layout was inflated, not on any setting.
        if (findViewById(R.id.movie_detail_container) != null) {
            mTwoPane = true;
        }

        LinearLayout search = findViewById(R.id.search_side_button);
        // Each click makes a new SearchFragment and replaces whatever the detail container holds,
        // including a category fragment that is showing.
        search.setOnClickListener((view)-> {
            Bundle args = new Bundle();
            args.putString("media_type", "movie");
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.movie_detail_container, fragment).commit();
        });

        // Must run after mTwoPane is decided, because both the initial fragment and the adapter
        // read it.
        setupRecyclerView(findViewById(R.id.movie_list));
    }

    /**
     * Fetches all categories synchronously, shows the first one in two-pane mode, then attaches
     * the adapter. With no categories, no fragment is added and the list shows zero rows.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        //setting movie categories
        movieCategories = DatabaseClient.getInstance(this).getAppDatabase().movieCategoryDao().getAll();
        if(!movieCategories.isEmpty()){
            activeCategoryIndex = 0;
            MovieCategory category = movieCategories.get(activeCategoryIndex);

            if (mTwoPane) {
                Bundle arguments = new Bundle();
                // The fragment is given getCategoryId, not getId. The click log below prints
                // getId, which is a different field.
                arguments.putInt(MovieCategoryFragment.ARG_CATEGORY_ID, category.getCategoryId());
                arguments.putString(MovieCategoryFragment.ARG_CATEGORY_NAME, category.getName());
                MovieCategoryFragment fragment = new MovieCategoryFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.movie_detail_container, fragment)
                        .commit();
            }
        }
        recyclerView.setAdapter(new SimpleItemRecyclerViewAdapter(this, movieCategories, mTwoPane));
    }

    /**
     * One row per category. Each row view is tagged with its MovieCategory, so a single shared
     * click listener can find out which item was clicked.
     */
    public static class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        private final MovieCategoriesActivity mParentActivity;
        private final List<MovieCategory> mValues;
        private final boolean mTwoPane;
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set in onBindViewHolder, so it always matches the category the row is
                // showing at that moment.
                MovieCategory item = (MovieCategory) view.getTag();
                Log.d("IPTVsnxtst", "Clicked "+item.getId());
                if (mTwoPane) {
                    Bundle arguments = new Bundle();
                    arguments.putInt(MovieCategoryFragment.ARG_CATEGORY_ID, item.getCategoryId());
                    arguments.putString(MovieCategoryFragment.ARG_CATEGORY_NAME, item.getName());
                    MovieCategoryFragment fragment = new MovieCategoryFragment();
                    fragment.setArguments(arguments);
                    // Goes through the parent activity's fragment manager, because the adapter has
                    // none of its own.
                    mParentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.movie_detail_container, fragment)
                            .commit();
                } else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, MovieCategoryActivity.class);
                    intent.putExtra(MovieCategoryFragment.ARG_CATEGORY_ID, item.getCategoryId());
                    intent.putExtra(MovieCategoryFragment.ARG_CATEGORY_NAME, item.getName());
                    context.startActivity(intent);
                }
            }
        };

        SimpleItemRecyclerViewAdapter(MovieCategoriesActivity parent,
                                      List<MovieCategory> items,
                                      boolean twoPane) {
            // Keeps the caller's list itself, not a copy. Changes to it are shown only after the
            // adapter is notified.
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
            // Set again on every bind, because a recycled row would otherwise still carry the
            // category it showed before.
            holder.itemView.setTag(mValues.get(position));
            holder.itemView.setOnClickListener(mOnClickListener);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Caches the name TextView so binding does not search the view tree each time.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView categoryNameView;

            ViewHolder(View view) {
                super(view);
                categoryNameView = view.findViewById(R.id.categoryName);
            }
        }
    }
}
