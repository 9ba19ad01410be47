/*
 * Searches the local database for movies or series that match the typed text and shows the hits in
 * a four-column grid. Tapping a hit opens its detail activity. The media type comes from the
 * fragment arguments in onCreate, and onCreateView wires the text field and the button. Each
 * button click runs doSearch, which replaces the result list field and the grid's adapter. The two
 * click listeners read the list that doSearch last filled, so a tap always resolves against the
 * latest search. Keyboard submit actions only move focus to the button; the search itself runs
 * from the button click.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Movie;
import live.onlyp.snxtst.db.Series;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment {

    /**
     * Argument key for the media type. doSearch treats "movie" as a movie search and any other
     * value as a series search.
     */
    public static final String MEDIA_TYPE = "media_type";

    private String searchQuery;
    /**
     * Read once in onCreate. doSearch calls equals on it, so it must arrive through the arguments
     * before the first search.
     */
    private String mediaType;

    EditText editTextSearch;
    View layout;
    /**
     * Results of the latest movie search. The movie listener indexes into it by adapter position,
     * so it must be the same list the current adapter was built with.
     */
    List<Movie> moviesResult;
    List<Series> seriesResult;

    /**
     * Resolves the tapped cell to a movie: the view's tag is cast to its view holder, and the
     * holder's adapter position indexes moviesResult. For example, tapping the third cell gives
     * position 2 and opens MovieActivity with that movie's number under "movie_num".
     */
    private final View.OnClickListener onMovieSelectListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            Movie movie = moviesResult.get(position);
            Intent intent = new Intent(getContext(), MovieActivity.class);
            intent.putExtra("movie_num", movie.getNum());
            startActivity(intent);

        }
    };
    /**
     * Same lookup as the movie listener, but against seriesResult, passing the series number to
     * SeriesActivity under ARG_SERIES_NUM.
     */
    private final View.OnClickListener onSeriesSelectListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            Series series = seriesResult.get(position);
            Intent intent = new Intent(getContext(), SeriesActivity.class);
            intent.putExtra(SeriesActivity.ARG_SERIES_NUM, series.getNum());
            startActivity(intent);

        }
    };

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mediaType Parameter 1.
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(String mediaType) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(MEDIA_TYPE, mediaType);
        // The type travels in the arguments bundle rather than a constructor parameter because the
        // system recreates fragments through the empty constructor and restores only their
        // arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mediaType stays null, so callers must supply a media type.
        if (getArguments() != null) {
            mediaType = getArguments().getString(MEDIA_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_search, container, false);
        editTextSearch = layout.findViewById(R.id.edittext_search);
        final Button buttonSearch = layout.findViewById(R.id.button_search);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats the keyboard's Search or Done action, or a hardware Enter key-down, as
                // submit. Because && binds tighter than ||, the three key-event tests form one
                // alternative, and event is null-checked first since IME actions can arrive
                // without an event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter is not consumed, so it passes on. Otherwise focus jumps to the
                    // search button and true is returned, so one more press confirms the search.
                    if (event == null || !event.isShiftPressed()) {
                        buttonSearch.requestFocus();
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });
        // The only place a search is triggered.
        buttonSearch.setOnClickListener(v -> doSearch());

        return layout;
    }

    public void doSearch(){
        String searchQuery = editTextSearch.getText().toString();
        if(mediaType.equals("movie")){
            // The DAO returns the list directly, so the query runs synchronously on the main
            // thread inside the click handler.
            moviesResult = DatabaseClient.getInstance(getContext()).getAppDatabase().movieDao().search(searchQuery);
            Log.d("IPTVsnxtst", "Found "+ moviesResult.size() + " movies " + "searching for \"" + searchQuery +"\"");
            // A new layout manager and adapter are installed on every search, discarding the
            // previous results.
            RecyclerView moviesRecycler = layout.findViewById(R.id.moviesList);
            GridLayoutManager movieLayoutManager = new GridLayoutManager(getContext(), 4);
            moviesRecycler.setLayoutManager(movieLayoutManager);
            MoviesAdapter mAdapter = new MoviesAdapter(moviesResult, movieLayoutManager, onMovieSelectListener);
            moviesRecycler.setAdapter(mAdapter);
        }else{
            seriesResult = DatabaseClient.getInstance(getContext()).getAppDatabase().seriesDao().search(searchQuery);
            Log.d("IPTVsnxtst", "Found "+ seriesResult.size() + " series " + "searching for \"" + searchQuery +"\"");
            // The series branch reuses the same moviesList view, so both media types share one
            // grid.
            RecyclerView seriesRecycler = layout.findViewById(R.id.moviesList);
            GridLayoutManager seriesLayoutManager = new GridLayoutManager(getContext(), 4);
            seriesRecycler.setLayoutManager(seriesLayoutManager);
            SeriesAdapter sAdapter = new SeriesAdapter(seriesResult, seriesLayoutManager, onSeriesSelectListener);
            seriesRecycler.setAdapter(sAdapter);
        }
        Context context = layout.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This hides the keyboard, and then focus is cleared from the layout.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        layout.clearFocus();
    }
}
