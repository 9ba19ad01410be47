package live.onlyp.snxtst;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Movie;

/**
 * A fragment representing a single Movie Category detail screen.
 * This fragment is either contained in a {@link MovieCategoriesActivity}
 * in two-pane mode or a {@link MovieCategoryActivity}.
 */
public class MovieCategoryFragment extends Fragment {
    /**
     * The fragment arguments representing the category that this fragment
     * represents.
     */
    public static final String ARG_CATEGORY_ID = "category_id";
    public static final String ARG_CATEGORY_NAME = "category_name";
    private List<Movie> movies;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MovieCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view tag is the MoviesViewHolder set in its constructor. Its adapter position indexes
     * the same movies list the adapter displays.
     */
    private View.OnClickListener onMovieSelectListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)  view.getTag();
            int position = holder.getAdapterPosition();

            //getting movie by position
            Movie clickedMovie = movies.get(position);

            Intent intent = new Intent(getContext(), MovieActivity.class);
            // Only the num is passed. MovieActivity reloads the movie from the database and treats
            // 0 as no movie.
            intent.putExtra(MovieActivity.ARG_MOVIE_NUM, clickedMovie.getNum());
            startActivity(intent);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.movie_category, container, false);

        // Both keys must be present. Otherwise the view is returned without a list and movies
        // stays null.
        if(getArguments() != null){
            if (getArguments().containsKey(ARG_CATEGORY_ID) && getArguments().containsKey(ARG_CATEGORY_NAME)) {
                ((TextView) rootView.findViewById(R.id.categoryName)).setText(getArguments().getString(ARG_CATEGORY_NAME));

                //getting movies from internal database
                movies = DatabaseClient.getInstance(getContext()).getAppDatabase()
                        .movieDao().getFromCategory(getArguments().getInt(ARG_CATEGORY_ID));

                Log.d("IPTVsnxtst", "Loaded "+movies.size()+" movies from database from category "+String.valueOf(getArguments().getInt(ARG_CATEGORY_ID))+".");

                RecyclerView moviesRecyclerView = rootView.findViewById(R.id.moviesList);
                // Four columns. GridLayoutManager extends LinearLayoutManager, which is why
                // MoviesAdapter accepts it.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
                moviesRecyclerView.setLayoutManager(gridLayoutManager);
                moviesRecyclerView.setAdapter(new MoviesAdapter(this.movies, gridLayoutManager, onMovieSelectListener));
            }
        }

        return rootView;
    }
}
