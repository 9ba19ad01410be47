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
import live.onlyp.snxtst.db.Series;

/**
 * A fragment representing a single series category.
 */
public class SeriesCategoryFragment extends Fragment {
    //Fragment initialization arguments
    public static final String ARG_CATEGORY_ID = "category_id";
    public static final String ARG_CATEGORY_NAME = "category_name";

    private List<Series> seriesList;

    public SeriesCategoryFragment() { 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Create the view by the movie category template...
        View rootView = inflater.inflate(R.layout.movie_category, container, false);

        //And fill it with values to this series category, if argument was passed...
        if(getArguments()!=null && getArguments().containsKey(ARG_CATEGORY_ID) && getArguments().containsKey(ARG_CATEGORY_NAME)) {
            ((TextView)rootView.findViewById(R.id.categoryName)).setText(getArguments().getString(ARG_CATEGORY_NAME));

            //Now load the data from Room database
            seriesList = DatabaseClient.getInstance(getContext()).getAppDatabase().seriesDao()
                    .getFromCategory(getArguments().getInt(ARG_CATEGORY_ID));
            Log.d("IPTVsnxtst", "Loaded " + seriesList.size() + " series from database from category " + getArguments().getInt(ARG_CATEGORY_ID) + ".");

            //Then pass it into the RecyclerView
            RecyclerView seriesListRecyclerView = rootView.findViewById(R.id.moviesList);
            GridLayoutManager glm = new GridLayoutManager(getContext(), 4);
            seriesListRecyclerView.setLayoutManager(glm);
            seriesListRecyclerView.setAdapter(new SeriesAdapter(seriesList, glm, onSeriesSelectListener));
        }

        return rootView;
    }

    /**
     * Listener callback for tell this fragment that one series was selected from the RecyclerView.
     */
    private View.OnClickListener onSeriesSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Load the selected series from the list
            //(its view holder is stored as the view tag)
            int adapterPosition = ((RecyclerView.ViewHolder)v.getTag()).getAdapterPosition();
            Series s = seriesList.get(adapterPosition);

            Intent intent = new Intent(getContext(), SeriesActivity.class);
            intent.putExtra("series_num", s.getNum());
            startActivity(intent);
        }
    };
}
